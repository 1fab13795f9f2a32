package com.brinonix.services.common.api;

/**
 * Converts objects to and from positional arrays, with either the current layout or the layout of
 * a given Version.
 */
public interface Marshallable {
  Object[] toArray();
  Marshallable fromArray(Object[] ar) throws APIException;
  Object[] toArray(Version version) throws APIException;
  Marshallable fromArray(Object[] ar, Version version) throws APIException;
}
