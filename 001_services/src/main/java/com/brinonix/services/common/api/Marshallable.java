/*
 * Converts an object to and from a plain Object array, optionally for a given Version.
 */
package com.brinonix.services.common.api;

public interface Marshallable<T> {
  Object[] toArray();
  T fromArray(Object[] ar) throws APIException;
  Object[] toArray(Version version) throws APIException;
  T fromArray(Object[] ar, Version version) throws APIException;
}
