/*
 * Describes one query as its selected columns, where condition, group-by columns, order-by terms
 * and limit, and converts it to and from a five-slot array in that fixed order. fromArray reads
 * each slot through a private helper that accepts either an Object[] or a List, then stores the
 * result with the matching setter, so it changes this instance in place. Any APIException raised
 * while reading a slot is rethrown wrapped as QueryFilterInvalid. The Version overloads ignore the
 * version and use the same V1 layout as the plain overloads.
 */
package com.brinonix.services.common.db;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Marshallable;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QueryFilter implements Marshallable<QueryFilter>
{
  /**
   * Null when the parsed column slot was absent or empty; parsing never stores an empty list here.
   */
  private List<ColumnRef> cols;
  private SqlCond where;
  private List<ColumnRef> groupByList;
  private List<SqlOrderBy> orderByList;
  private SqlLimit limit;

  public static final int MAX_LIMIT = 1000;

  public List<ColumnRef> getColumnList()
  {
    return cols;
  }

  public SqlCond getWhere()
  {
    return where;
  }

  public List<ColumnRef> getGroupByList()
  {
    return groupByList;
  }

  public List<SqlOrderBy> getOrderByList()
  {
    return orderByList;
  }

  public SqlLimit getLimit()
  {
    return limit;
  }

  /**
   * Arrays.asList returns a fixed-size list backed by the given array, so later add or remove
   * calls on getColumnList() throw UnsupportedOperationException.
   */
  public void setColumnList(ColumnRef... cols)
  {
    this.cols = Arrays.asList(cols);
  }

  public void setColumnList(List<ColumnRef> cols)
  {
    this.cols = cols;
  }

  public void setWhere(SqlCond where)
  {
    this.where = where;
  }

  public void setGroupByList(List<ColumnRef> groupByList)
  {
    this.groupByList = groupByList;
  }

  public void setOrderByList(SqlOrderBy... orderByList)
  {
    this.orderByList = Arrays.asList(orderByList);
  }

  public void setOrderByList(List<SqlOrderBy> orderByList)
  {
    this.orderByList = orderByList;
  }

  public void setLimit(SqlLimit limit)
  {
    this.limit = limit;
  }

  /**
   * An Object[] is returned as is, without a copy, and a List is copied element by element into a
   * new array. Any other value, including null, gives null, so the slot readers treat it the same
   * as an empty slot.
   */
  private Object[] asArray(final Object obj)
  {
    if (obj instanceof Object[])
      return (Object[])obj;
    if (obj instanceof List)
    {
      final List<?> list = (List<?>)obj;
      final Object[] ary = new Object[list.size()];
      for (int i = 0; i < ary.length; i++)
        ary[i] = list.get(i);
      return ary;
    }
    return null;
  }

  /**
   * Null or empty input gives null rather than an empty list. Each element is turned into a
   * string, with null as the default, and then into a ColumnRef through ColumnRef.fromKey; an
   * APIException from that call ends the whole parse.
   */
  private List<ColumnRef> getColumnList(final Object obj)
    throws APIException
  {
    final Object[] ary = asArray(obj);
    if ((ary == null) || (ary.length == 0))
      return null;
    final List<ColumnRef> cols = new ArrayList<ColumnRef>(ary.length);
    for (final Object col : ary)
    {
      final String key = TextUtils.toString(col, null);
      cols.add(ColumnRef.fromKey(key));
    }
    return cols;
  }

  /**
   * Reads the group-by slot with the same steps as the column slot, so null or empty input also
   * gives null here.
   */
  private List<ColumnRef> getGroupByList(final Object obj)
    throws APIException
  {
    final Object[] ary = asArray(obj);
    if ((ary == null) || (ary.length == 0))
      return null;
    final List<ColumnRef> groupByList = new ArrayList<ColumnRef>(ary.length);
    for (final Object col : ary)
    {
      final String key = TextUtils.toString(col, null);
      groupByList.add(ColumnRef.fromKey(key));
    }
    return groupByList;
  }

  /**
   * SqlCond.parse returns null for anything that is not a non-empty array whose first element maps
   * to a CondType, so a missing where slot leaves no condition.
   */
  private SqlCond getWhere(final Object obj)
    throws APIException
  {
    return SqlCond.parse(obj);
  }

  /**
   * Only entries that are themselves Object[] are parsed, and a null result from
   * SqlOrderBy.fromArray is dropped. For example, a slot holding two plain strings yields an empty
   * list, not null.
   */
  private List<SqlOrderBy> getOrderByList(final Object obj)
    throws APIException
  {
    final Object[] ary = asArray(obj);
    if ((ary == null) || (ary.length == 0))
      return null;
    final List<SqlOrderBy> orderBy = new ArrayList<SqlOrderBy>(ary.length);
    for (final Object ord : ary)
    {
      if (ord instanceof Object[])
      {
        final SqlOrderBy ob = (new SqlOrderBy()).fromArray((Object[])ord);
        if (ob != null)
          orderBy.add(ob);
      }
    }
    return orderBy;
  }

  /**
   * The whole slot array goes to one SqlLimit, unlike the list slots, which are parsed element by
   * element.
   */
  private SqlLimit getLimit(final Object obj)
    throws APIException
  {
    final Object[] ary = asArray(obj);
    if ((ary == null) || (ary.length == 0))
      return null;
    return (new SqlLimit()).fromArray(ary);
  }

  /**
   * Both factories use the same error code; the second keeps the slot's APIException as its cause.
   */
  public static APIException invalid()
  {
    return new APIException("QueryFilterInvalid");
  }

  public static APIException invalid(final APIException cause)
  {
    return new APIException("QueryFilterInvalid", cause);
  }

  @Override
  public String toString()
  {
    return
        (new StringBuilder(128)).
          append(getClass().getSimpleName()).
          append("[cols=").
            append(cols).
          append(",where=").
            append(where).
          append(",groupByList=").
            append(groupByList).
          append(",orderByList=").
            append(orderByList).
          append(",limit=").
            append(limit).
        append(']').
        toString();
  }

  /**
   * Column refs are reduced to their keys and null refs are skipped; a null or empty column list
   * leaves the first slot null. The other four slots hold the stored objects themselves.
   */
  private Object[] toArrayV1()
  {
    List<String> keys = null;
    if ((cols != null) && (cols.size() > 0))
    {
      keys = new ArrayList<String>(cols.size());
      for (ColumnRef ref : cols)
      {
        if (ref != null)
          keys.add(ref.getKey());
      }
    }
    return new Object[] { keys, where, groupByList, orderByList, limit };
  }

  /**
   * Null or empty data returns null without touching this instance. Any other length than 5 is
   * rejected, and the slots are applied in order, so if the where slot fails, the column list has
   * already been replaced when the exception leaves.
   */
  private QueryFilter fromArrayV1(final Object[] data)
    throws APIException
  {
    if ((data == null) || (data.length == 0))
      return null;
    if (data.length != 5)
      throw QueryFilter.invalid();
    try
    {
      setColumnList(getColumnList(data[0]));
      setWhere(getWhere(data[1]));
      setGroupByList(getGroupByList(data[2]));
      setOrderByList(getOrderByList(data[3]));
      setLimit(getLimit(data[4]));
    }
    catch (APIException apiex)
    {
      throw QueryFilter.invalid(apiex);
    }
    return this;
  }

  public Object[] toArray()
  {
    return toArrayV1();
  }

  /**
   * The version is not consulted; every caller gets the V1 layout.
   */
  public Object[] toArray(final Version version)
    throws APIException
  {
    return toArrayV1();
  }

  public QueryFilter fromArray(final Object[] data)
    throws APIException
  {
    return fromArrayV1(data);
  }

  public QueryFilter fromArray(final Object[] data, final Version version)
    throws APIException
  {
    return fromArrayV1(data);
  }
}
