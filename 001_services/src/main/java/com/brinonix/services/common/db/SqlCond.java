/*
 * Models a tree of SQL conditions, where each node has a CondType that fixes its SQL text, whether
 * it is case-aware, and which operator family (OpType) parses it. Static factories build nodes
 * directly, and parse rebuilds a node from an array whose first element names the CondType.
 * CondType hands that whole array to its OpType, which passes it to the matching subclass's parse.
 * factorNegative rewrites the negated forms as NOT applied to the matching positive condition.
 */
package com.brinonix.services.common.db;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Marshallable;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.text.TextUtils;

import java.util.BitSet;
import java.util.List;

public abstract class SqlCond implements Marshallable<SqlCond>
{
  /**
   * caseAware is true only for EQ, NE, IN, NOT_IN, LIKE and NOT_LIKE; the ordering comparisons GE,
   * GT, LE and LT are false. displayName is the SQL text, which also appears in the SqlCondInvalid
   * error.
   */
  public enum CondType
  {
    AND            (false, OpType.CONJUNCTION,  "AND"),
    CI             (false, OpType.TRANSFORM,    "CASE_INSENSITIVE"),
    CN             (false, OpType.TRANSFORM,    "CASE_NATIVE"),
    CS             (false, OpType.TRANSFORM,    "CASE_SENSITIVE"),
    EQ             (true,  OpType.COMPARISON,   "="),
    GE             (false, OpType.COMPARISON,   ">="),
    GT             (false, OpType.COMPARISON,   ">"),
    IN             (true,  OpType.MEMBER,       "IN"),
    IS_NOT_NULL    (false, OpType.IMPLICIT,     "IS NOT NULL"),
    IS_NULL        (false, OpType.IMPLICIT,     "IS NULL"),
    LE             (false, OpType.COMPARISON,   "<="),
    LT             (false, OpType.COMPARISON,   "<"),
    LIKE           (true,  OpType.MATCH,        "LIKE"),
    NOT            (false, OpType.TRANSFORM,    "NOT"),
    NOT_IN         (true,  OpType.MEMBER,       "NOT IN"),
    NE             (true,  OpType.COMPARISON,   "<>"),
    NOT_LIKE       (true,  OpType.MATCH,        "NOT LIKE"),
    OR             (false, OpType.CONJUNCTION,  "OR"),
    SQL_FALSE      (false, OpType.BOOLEAN,      "FALSE"),
    SQL_TRUE       (false, OpType.BOOLEAN,      "TRUE"),
    EXISTS         (false, OpType.SUBQUERY,     "EXISTS"),
    NOT_EXISTS     (false, OpType.SUBQUERY,     "NOT EXISTS");

    private final boolean caseAware;
    private final OpType type;
    private final String displayName;

    /**
     * The applyCase argument is stored as caseAware.
     */
    private CondType(final boolean applyCase, final OpType type,
      final String displayName)
    {
      this.caseAware = applyCase;
      this.type = type;
      this.displayName = displayName;
    }

    public boolean isCaseAware()
    {
      return caseAware;
    }

    public OpType getOpType()
    {
      return type;
    }

    public String getDisplayName()
    {
      return displayName;
    }

    /**
     * Passes itself along, so one parser per operator family can tell which operator of that
     * family it is building.
     */
    SqlCond parse(final Object[] data)
      throws APIException
    {
      return type.parse(this, data);
    }
  }

  /**
   * Each constant sends the full array, type name at index 0 included, to the static parse of the
   * subclass for that family.
   */
  public enum OpType
  {
    BOOLEAN
    {
      @Override
      SqlCond parse(final CondType type, final Object[] data)
        throws APIException
      {
        // The array contents are ignored; any type other than SQL_TRUE yields a false condition.
        return (type == CondType.SQL_TRUE) ? sqlTrue() : sqlFalse();
      }
    },
    COMPARISON
    {
      @Override
      SqlCond parse(final CondType type, final Object[] data)
        throws APIException
      {
        return CondComparison.parse(type, data);
      }
    },
    CONJUNCTION
    {
      @Override
      SqlCond parse(final CondType type, final Object[] data)
        throws APIException
      {
        return CondConjunction.parse(type, data);
      }
    },
    IMPLICIT
    {
      @Override
      SqlCond parse(final CondType type, final Object[] data)
        throws APIException
      {
        return CondImplicit.parse(type, data);
      }
    },
    MATCH
    {
      @Override
      SqlCond parse(final CondType type, final Object[] data)
        throws APIException
      {
        return CondMatch.parse(type, data);
      }
    },
    MEMBER
    {
      @Override
      SqlCond parse(final CondType type, final Object[] data)
        throws APIException
      {
        return CondMember.parse(type, data);
      }
    },
    TRANSFORM
    {
      @Override
      SqlCond parse(final CondType type, final Object[] data)
        throws APIException
      {
        return CondTransform.parse(type, data);
      }
    },
    SUBQUERY
    {
      @Override
      SqlCond parse(final CondType type, final Object[] data)
        throws APIException
      {
        // Subquery conditions can be built with exists and not_exists but cannot be parsed from an
        // array; parsing one always throws SqlCondInvalid.
        throw invalid(type);
      }
    };

    abstract SqlCond parse(final CondType type, final Object[] data)
      throws APIException;
  }

  private CondType type;

  public CondType getCondType()
  {
    return type;
  }

  /**
   * A null argument is ignored and the current type stays.
   */
  protected void setCondType(final CondType type)
  {
    if (type != null)
      this.type = type;
  }

  /**
   * Each factory builds the concrete subclass for the given CondType; an APIException from its
   * constructor is passed to the caller unchanged.
   */
  public static SqlCond and(final SqlCond... conds)
    throws APIException
  {
    return new CondConjunction(CondType.AND, conds);
  }

  public static SqlCond and(final List<SqlCond> conds)
    throws APIException
  {
    return new CondConjunction(CondType.AND, conds);
  }

  public static SqlCond ci(final SqlCond cond)
    throws APIException
  {
    return new CondTransform(CondType.CI, cond);
  }

  public static SqlCond cn(final SqlCond cond)
    throws APIException
  {
    return new CondTransform(CondType.CN, cond);
  }

  public static SqlCond cs(final SqlCond cond)
    throws APIException
  {
    return new CondTransform(CondType.CS, cond);
  }

  public static SqlCond eq(final ColumnRef col, final Number value)
    throws APIException
  {
    return new CondComparison(CondType.EQ, col, value);
  }

  /**
   * The boolean is boxed so it can share the comparison constructor that takes an object value.
   */
  public static SqlCond eq(final ColumnRef col, final boolean value)
    throws APIException
  {
    return new CondComparison(CondType.EQ, col, Boolean.valueOf(value));
  }

  public static SqlCond eq(final ColumnRef col, final String value)
    throws APIException
  {
    return new CondComparison(CondType.EQ, col, value);
  }

  public static SqlCond eq(final ColumnRef col, final ColumnRef value)
    throws APIException
  {
    return new CondComparison(CondType.EQ, col, value);
  }

  public static SqlCond ge(final ColumnRef col, final Number value)
    throws APIException
  {
    return new CondComparison(CondType.GE, col, value);
  }

  public static SqlCond ge(final ColumnRef col, final String value)
    throws APIException
  {
    return new CondComparison(CondType.GE, col, value);
  }

  public static SqlCond ge(final ColumnRef col, final ColumnRef value)
    throws APIException
  {
    return new CondComparison(CondType.GE, col, value);
  }

  public static SqlCond gt(final ColumnRef col, final Number value)
    throws APIException
  {
    return new CondComparison(CondType.GT, col, value);
  }

  public static SqlCond gt(final ColumnRef col, final String value)
    throws APIException
  {
    return new CondComparison(CondType.GT, col, value);
  }

  public static SqlCond gt(final ColumnRef col, final ColumnRef value)
    throws APIException
  {
    return new CondComparison(CondType.GT, col, value);
  }

  public static SqlCond in(final ColumnRef col, final List<?> values)
    throws APIException
  {
    return new CondMember(CondType.IN, col, values);
  }

  /**
   * Membership given as a BitSet exists for IN only; NOT_IN takes a list or varargs.
   */
  public static SqlCond in(final ColumnRef col, final BitSet values)
    throws APIException
  {
    return new CondMember(CondType.IN, col, values);
  }

  public static SqlCond in(final ColumnRef col, final Number... values)
    throws APIException
  {
    return new CondMember(CondType.IN, col, values);
  }

  public static SqlCond in(final ColumnRef col, final String... values)
    throws APIException
  {
    return new CondMember(CondType.IN, col, values);
  }

  public static SqlCond is_not_null(final ColumnRef col)
    throws APIException
  {
    return new CondImplicit(CondType.IS_NOT_NULL, col);
  }

  public static SqlCond is_null(final ColumnRef col)
    throws APIException
  {
    return new CondImplicit(CondType.IS_NULL, col);
  }

  public static SqlCond le(final ColumnRef col, final Number value)
    throws APIException
  {
    return new CondComparison(CondType.LE, col, value);
  }

  public static SqlCond le(final ColumnRef col, final String value)
    throws APIException
  {
    return new CondComparison(CondType.LE, col, value);
  }

  public static SqlCond le(final ColumnRef col, final ColumnRef value)
    throws APIException
  {
    return new CondComparison(CondType.LE, col, value);
  }

  public static SqlCond like(final ColumnRef col, final String pattern)
    throws APIException
  {
    return new CondMatch(CondType.LIKE, col, pattern);
  }

  public static SqlCond lt(final ColumnRef col, final Number value)
    throws APIException
  {
    return new CondComparison(CondType.LT, col, value);
  }

  public static SqlCond lt(final ColumnRef col, final String value)
    throws APIException
  {
    return new CondComparison(CondType.LT, col, value);
  }

  public static SqlCond lt(final ColumnRef col, final ColumnRef value)
    throws APIException
  {
    return new CondComparison(CondType.LT, col, value);
  }

  public static SqlCond ne(final ColumnRef col, final Number value)
    throws APIException
  {
    return new CondComparison(CondType.NE, col, value);
  }

  public static SqlCond ne(final ColumnRef col, final String value)
    throws APIException
  {
    return new CondComparison(CondType.NE, col, value);
  }

  public static SqlCond ne(final ColumnRef col, final ColumnRef value)
    throws APIException
  {
    return new CondComparison(CondType.NE, col, value);
  }

  public static SqlCond not(final SqlCond cond)
    throws APIException
  {
    return new CondTransform(CondType.NOT, cond);
  }

  public static SqlCond not_in(final ColumnRef col, final List<?> values)
    throws APIException
  {
    return new CondMember(CondType.NOT_IN, col, values);
  }

  public static SqlCond not_in(final ColumnRef col, final Number... values)
    throws APIException
  {
    return new CondMember(CondType.NOT_IN, col, values);
  }

  public static SqlCond not_in(final ColumnRef col, final String... values)
    throws APIException
  {
    return new CondMember(CondType.NOT_IN, col, values);
  }

  public static SqlCond not_like(final ColumnRef col, final String pattern)
    throws APIException
  {
    return new CondMatch(CondType.NOT_LIKE, col, pattern);
  }

  public static SqlCond or(final SqlCond... conds)
    throws APIException
  {
    return new CondConjunction(CondType.OR, conds);
  }

  public static SqlCond or(final List<SqlCond> conds)
    throws APIException
  {
    return new CondConjunction(CondType.OR, conds);
  }

  /**
   * Builds a new node on each call and, unlike the other factories, declares no APIException.
   */
  public static SqlCond sqlFalse()
  {
    return new CondBoolean(CondType.SQL_FALSE);
  }

  public static SqlCond sqlTrue()
  {
    return new CondBoolean(CondType.SQL_TRUE);
  }

  public static SqlCond exists(final SqlQuery subquery)
    throws APIException
  {
    return new CondSubQuery(CondType.EXISTS, subquery);
  }

  public static SqlCond not_exists(final SqlQuery subquery)
    throws APIException
  {
    return new CondSubQuery(CondType.NOT_EXISTS, subquery);
  }

  public abstract String toString();

  /**
   * Does not read or change this instance; it returns a newly parsed condition, or null, and
   * ignores the version.
   */
  public SqlCond fromArray(Object[] data)
    throws APIException
  {
    return parse(data);
  }

  public SqlCond fromArray(Object[] data, Version version)
    throws APIException
  {
    return parse(data);
  }

  /**
   * Returns null for a non-array, an empty array, or a first element that TextUtils.toEnum cannot
   * map to a CondType. For example, a first element that maps to EQ routes through
   * OpType.COMPARISON to CondComparison.parse(EQ, data), which may throw.
   */
  public static SqlCond parse(final Object obj)
    throws APIException
  {
    if (obj instanceof Object[])
    {
      final Object[] data = (Object[])obj;
      if (data.length > 0)
      {
        final CondType type = TextUtils.toEnum(CondType.class, data[0]);
        if (type != null)
          return type.parse(data);
      }
    }
    return null;
  }

  /**
   * The casts rely on each of these types being built by its matching subclass, as the factories
   * here do. For example, NOT_LIKE with pattern "a%" becomes not(like(col, "a%")), and NOT_IN
   * picks the number or string list form by isNumberList. Every other type returns this same node,
   * not a copy. getCondType() must not be null, since the switch would throw NullPointerException.
   */
  public SqlCond factorNegative()
    throws APIException
  {
    switch (getCondType())
    {
      case IS_NOT_NULL :
      {
        CondImplicit ci = (CondImplicit)this;
        return not(is_null(ci.getColumnRef()));
      }
      case NOT_IN :
      {
        CondMember cm = (CondMember)this;

        return cm.isNumberList()
          ? not(in(cm.getColumnRef(), cm.getNumberList()))
          : not(in(cm.getColumnRef(), cm.getStringList()));
      }
      case NOT_LIKE :
      {
        CondMatch cm = (CondMatch)this;
        return not(like(cm.getColumnRef(), cm.getPattern()));
      }
      case NOT_EXISTS :
      {
        CondSubQuery csq = (CondSubQuery)this;
        return not(exists(csq.getSubQuery()));
      }
    }
    return this;
  }

  /**
   * Uses the display name, for example "EXISTS", as the detail of the SqlCondInvalid error.
   */
  static APIException invalid(final CondType type)
  {
    return new APIException("SqlCondInvalid", type.getDisplayName());
  }
}
