/*
 * Carries a query result as a total row count plus a list of rows, each row an Object[], and
 * converts it to and from a two-slot array [totalRows, rowData]. parse builds a new instance from
 * such an array, and empty() hands out one shared instance that has zero rows and refuses to be
 * refilled through fromArray.
 */
package com.brinonix.services.common.db;

import com.brinonix.services.common.annotation.Immutable;
import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Marshallable;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class QueryResponse implements Marshallable<QueryResponse>
{
  /**
   * Shared by every caller of empty(); its fromArray overrides throw, so this shared instance
   * cannot be refilled through them.
   */
  private static final QueryResponse EMPTY;

  static
  {
    EMPTY = new EmptyQueryResponse();
  }

  public static QueryResponse empty()
  {
    return EMPTY;
  }

  /**
   * Set to -1 by fromArray when the first slot cannot be read as an int.
   */
  private int totalRows;
  private List<Object[]> rowData;

  /**
   * Package-private no-argument constructor, so parse can create an instance and fill it through
   * fromArray.
   */
  QueryResponse() { }

  public QueryResponse(int totalRows, List<Object[]> rowData)
  {
    this.totalRows = totalRows;
    this.rowData = rowData;
  }

  public int getTotalRows()
  {
    return totalRows;
  }

  public List<Object[]> getRowData()
  {
    return rowData;
  }

  /**
   * Returns null for input that is not an Object[], and also when fromArray rejects the array.
   */
  public static QueryResponse parse(final Object data)
  {
    if (!(data instanceof Object[]))
      return null;
    return (new QueryResponse()).fromArray((Object[])data);
  }

  private Object[] toArrayV1()
  {
    return new Object[] { totalRows, rowData };
  }

  /**
   * The data array must hold at least two elements; a shorter one throws
   * ArrayIndexOutOfBoundsException. If the second slot is not an Object[], this returns null and
   * leaves the fields unchanged. Otherwise any row that is not itself an Object[] is dropped, so
   * [5, [[1], "x", [2]]] keeps two rows while totalRows stays 5.
   */
  private QueryResponse fromArrayV1(final Object[] data)
  {
    final int totalRows = TextUtils.toInt(data[0], -1);
    if (data[1] instanceof Object[])
    {
      final Object[] list = (Object[])data[1];
      final List<Object[]> rowData = new ArrayList<Object[]>(list.length);
      for (final Object obj : list)
      {
        if (obj instanceof Object[])
          rowData.add((Object[])obj);
      }
      this.totalRows = totalRows;
      this.rowData = rowData;
      return this;
    }
    return null;
  }

  public Object[] toArray()
  {
    return toArrayV1();
  }

  public Object[] toArray(Version version)
    throws APIException
  {
    return toArrayV1();
  }

  public QueryResponse fromArray(Object[] data)
  {
    return fromArrayV1(data);
  }

  public QueryResponse fromArray(Object[] data, Version version)
    throws APIException
  {
    return fromArrayV1(data);
  }

  @Override
  public String toString()
  {
    final StringBuilder sb =
      (new StringBuilder(8192)).
        append(getClass().getSimpleName());
    sb.append("[totalRows=").
         append(totalRows).
       append(",data=");
    if (rowData == null)
      sb.append("(null)");
    else if (rowData.isEmpty())
      sb.append("[]");
    else
    {
      // Each row is followed by ",\n\t", so two rows print as "[\n\t[a, b],\n\t[c, d]\n]" once the
      // trailing separator is cut.
      sb.append("[\n\t");
      for (Object[] row : rowData)
        sb.append(Arrays.asList(row)).append(",\n\t");
      // Removes the three characters of the final ",\n\t" before the closing bracket is added.
      sb.setLength(sb.length() - 3);
      sb.append("\n]");
    }
    return sb.append(']').toString();
  }

  /**
   * Zero rows backed by an immutable empty list; only the fromArray overrides are changed, so it
   * cannot be refilled through them.
   */
  @Immutable
  static final class EmptyQueryResponse extends QueryResponse
  {
    private static final List<Object[]> EMPTY_ROW_DATA;

    static
    {
      EMPTY_ROW_DATA = Collections.emptyList();
    }

    EmptyQueryResponse()
    {
      super(0, EMPTY_ROW_DATA);
    }

    /**
     * Both overrides throw, so parse and callers can never overwrite the shared empty instance.
     */
    @Override
    public QueryResponse fromArray(Object[] data)
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public QueryResponse fromArray(Object[] data, Version version)
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public String toString()
    {
      return "EmptyQueryResponse[]";
    }
  }
}
