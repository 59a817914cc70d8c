package lanvenia.retrieval;

import java.util.Comparator;

import lanvenia.util.NovaLog;
import lanvenia.util.Orderable;

/**
The QueryElement class represents elements within
a SearchRequest.
<p>
QueryElement is a simple wrapper class. It is
used mostly for constructing queries conveniently
rather than providing algorithm or structure.

@see SearchRequest
*/
public class QueryElement implements Orderable, Comparator
{

  /** QueryReader used to decode this element. may be null */
  protected QueryReader reader = null;

  /** 
     QueryElements should contain either a definitive operator code or
     a name which can be decoded using one of the operator tables.
  */
  public int operator = -1;

  /** operatorName should be a name whose operator code will look up in one of the
      operator tables.
  */
  public String operatorName = "undefinedOperator";

  /**
     field operator to be used with this query term, or
     null to use the default for queries of this type.
     Primarly used in conjunction with /b query blocks.
   */
  public String fieldOpName = null;

  /**
     the body of this query element contains arguments
     to the operator.  nullArray is a special
     no-arguments array.
  */
  public Object[] body = QueryReader.nullArray;

  /**
   * Returns the Integer held in body[0] when this element is operator 24. Any other operator, an
   * empty or null body, or a non-Integer first argument gives -1.
   */
  public int getFieldOpCode()
  {
    // operator code 24 marks a query block
    if (operator == 24 &&
        body != null && body.length > 0 && body[0] != null &&
        (body[0] instanceof Integer)) {
      return ((Integer)body[0]).intValue();
    } else {
      return -1;
    }
  }

  public String getFieldOpName() 
  {
    int code = -1;
    // A name stored in the fieldOpName field is used first.
    // Otherwise the name comes from body[0].
    String fieldOpName = this.fieldOpName;

    if (operator == 24 &&
        body != null && body.length > 0 && body[0] != null &&
        (body[0] instanceof Integer)) {
      code = ((Integer)body[0]).intValue();
    }

    // A code that isFieldOpCode rejects, or a lookup that returns null, ends up as "<undefined
    // field operator N>". For example, with no stored name and no Integer in body[0] the result is
    // "<undefined field operator -1>".
    if (fieldOpName == null && QueryReader.isFieldOpCode(code)) {
      // The element's own reader is used before the static tables.
      if (this.reader != null) {
        fieldOpName = reader.getOpCodeName(code);
      } else {
        fieldOpName = QueryReader.getOpCodeName(code);
      }
    }

    if (fieldOpName == null) {
      fieldOpName = "<undefined field operator " + code + ">";
    }

    return fieldOpName;
  }

    /**
     returns the field paths for a /b query block.
     A field path has the form:
     <code>[ name name [F]]</code><br>
     In other words, the result is:
     <code>String[][]{ new String[]{"name", "name"}, new String[]{"F"}}</code>
     @return a string array with field paths inside, or null
  */
  public String[][] getFieldPaths()
  {
    // Field paths sit in body[1]. A body shorter than two, or a body[1] of another type, gives
    // null rather than an exception.
    if (operator == 24 &&
        body != null && body.length > 1 && body[1] != null &&
        (body[1] instanceof String[][])) {
      return (String[][]) body[1];
    } else {
      return (String[][]) null;
    }
  }

  /**
   * The code comes from getFieldOp, so an OpToken in body[0] is accepted here as well.
   */
  public boolean isSavedFieldOp()
  {
    return QueryReader.isSavedFieldOpCode(getFieldOp());
  }

  /**
     returns the field names without any of the ancilary
     field operators included.
     @return a string array with the fields names, or null
  */
  public String[] getFieldNames()
  {
    // Keeps only the first name of each path. For example, paths {{"a","b"},{"F"}} give {"a","F"}.
    if (operator == 24 &&
        body != null && body.length >= 2 && (body[1] instanceof String[][])) {
      String[][] fields = (String[][]) body[1];
      String[] ret = new String[fields.length];
      for (int i = 0; i < fields.length; i++) {
	ret[i] = fields[i][0];
      }
      return ret;
    } else {
      return null;
    }
  }

  /**
   * Like getFieldOpCode, but it also accepts a QueryReader.OpToken in body[0]. It takes that
   * token's opCode and logs a warning at level 3.
   */
  public int getFieldOp()
  {
    int fieldOp;
    if (operator == 24 && body != null &&
        body.length >= 1) {
      Object o = body[0];
      if (o instanceof QueryReader.OpToken) {
        NovaLog.warn(logTag, 3, "OpToken found in QueryElement "+this);
        fieldOp = ((QueryReader.OpToken)o).opCode;
      } else if (o instanceof Integer) {
        fieldOp = ((Integer)o).intValue();
      } else {
	fieldOp = -1;
      }
    } else {
      fieldOp = -1;
    }
    return fieldOp;
  }

  /** 
      Constructor initializes the operator and the size of the argument list
      to zero. Operator code must be defined by a call to setOpCode or
      setOpName
  */
  public QueryElement()
  { 
    reader = null;
    operator = -1;
    operatorName = "undefinedOperator";
    body = QueryReader.nullArray;
    fieldOpName = null;
  }

  /** 
      Constructor initializes the operator and the size of the argument list
      to zero. Operator code must be defined by a call to setOpCode or
      setOpName
  */
  public QueryElement(QueryReader thisReader)
  { 
    reader = thisReader;
    operator = -1;
    operatorName = "undefinedOperator";
    body = QueryReader.nullArray;
    fieldOpName = null;
  }


  /** 
      Constructor initializes a code operator and the size of the argument list.
  */
  public QueryElement(int opCode, int size)
  { 
    reader = null;
    operator = opCode;
    operatorName = QueryReader.getOpCodeName(opCode);
    body =  new Object[size];
    fieldOpName = null;
  }

  /** 
      Constructor initializes a code operator and the size of the argument list.
  */
  public QueryElement(int opCode, int size, QueryReader thisReader)
  { 
    reader = thisReader;
    operator = opCode;
    // thisReader is dereferenced here, so this constructor needs a non-null reader.
    operatorName = thisReader.decodeOpCode(operator);
    body = new Object[size];
    fieldOpName = null;
  }

  /** 
      Constructor initializes the operator and argument list.
  */
  public QueryElement(int opCode, Object[] array)
  { 
    reader = null;
    operator = opCode;
    operatorName = QueryReader.getOpCodeName(opCode);
    body = array;
    fieldOpName = null;
  }

  /** 
      Constructor initializes the operator and argument list.
  */
  public QueryElement(int opCode, Object[] array, QueryReader thisReader)
  { 
    reader = thisReader;
    operator = opCode;
    operatorName = (thisReader != null) ? thisReader.decodeOpCode(opCode)
                                        : QueryReader.getOpCodeName(opCode);
    body = array;
    fieldOpName = null;
  }

  /** 
      Constructor initializes the operator and argument list.
  */
  public QueryElement(int opCode, Object[] array, String opName)
  { 
    reader = null;
    operator = opCode;
    // The given name is stored as is and never checked against opCode, so the two can disagree.
    operatorName = opName;
    body = array;
    fieldOpName = null;
  }

  /** 
      Constructor initializes the operator and argument list.
  */
  public QueryElement(int opCode, Object[] array, String opName,
                      QueryReader thisReader)
  { 
    reader = thisReader;
    operator = opCode;
    operatorName = opName;
    body = array;
    fieldOpName = null;
  }

  /**
     Orderable.setOrder(int)
     Sets the current order of this QueryElement
     @param order the new order
  */
  public void setOrder(int order)
  {
    this.order = order;
  }

  /**
     Orderable.getOrder
     Gets the current order of this QueryElement
     @return the current order
  */
  public int getOrder()
  {
    return order;
  }

  /**
     Compares two objects of type Orderable<br>
     Uses the order of the QueryElement to compare.
  */
  public int compare(Object o1, Object o2)
  {
    // Sorts ascending by getOrder(). Both arguments must be Orderable, or the cast throws
    // ClassCastException.
    return ((Orderable)o1).getOrder() - ((Orderable)o2).getOrder();
  }

  public boolean equals( Object o ) 
  {
    // Equality depends on order alone. Two elements with different operators but the same order
    // are equal. Anything that is not Orderable is not equal.
    if (!(o instanceof Orderable)) {
      return false;
    }
    return order == ((Orderable)o).getOrder();
  }

  public int hashCode()
  {
    return order;
  }

  /**
     setOrder(int), getOrder() 
     allow for Comparators using the
     order held in the object itself.
  */
  protected int order;

  /**
     sets the operator java (integer) code associated with this token.
     the integer code can be translated into a string name using
     QueryReader.getOpCodeName().
     @param opCode the new operator code
     @see lanvenia.retrieval.QueryElement#getOpCode
     @see lanvenia.retrieval.QueryElement#getOpName
   */
  public void setOpCode(int opCode)
  {
    // Keeps operatorName in step with the new code. A reader's tables are used before the static
    // ones.
    operator = opCode;
    if (reader != null) {
      operatorName = reader.decodeOpCode(opCode);
    } else {
      operatorName = QueryReader.getOpCodeName(opCode);
    }
  }

  /**
     sets the operator java (string) code associated with this token.
     the operator code (integer) is looked up from the name using
     QueryReader.standardOpCode().
     @param opName the new operator name
     @see lanvenia.retrieval.QueryElement#getOpCode
     @see lanvenia.retrieval.QueryElement#getOpName
   */
  public void setOpName(String opName)
  {
    // The name is stored even if the lookup finds no code for it. operator then gets whatever the
    // lookup returns for an unknown name.
    operatorName = opName;
    if (reader != null) {
      operator = reader.lookUpSemCode(opName);
    } else {
      operator = QueryReader.standardOpCode(opName);
    }
  }

  /**
     Gets the operator (integer) code for this token.
     @return the operator code
     @see lanvenia.retrieval.QueryElement#getOpCode
     @see lanvenia.retrieval.QueryElement#getOpName
   */
  public int getOpCode()
  {
    return operator;
  }

  /**
     Gets the operator (string) name for this token.
     @return the operator name
     @see lanvenia.retrieval.QueryElement#getOpCode
     @see lanvenia.retrieval.QueryElement#getOpName
   */
  public String getOpName()
  {
    return operatorName;
  }

  /** 
      Generates a readable string representation of this element,
      decoding the operator name if possible.
  */
  public synchronized String toString()
  {
    StringBuffer result = new StringBuffer();
    result.append("(");
    if (operatorName == null) {
      result.append("undefinedOperator");
    } else {
      result.append(operatorName);
    }
    // For operator 24, the first argument is printed as a field operator name instead of a raw
    // value. The loop then starts at 1, so it is not printed twice. A stored fieldOpName is used
    // before decoding body[0]. An example result is "(name fieldop arg1 arg2)".
    int startAt = 0;
    if (operator == 24) {
      String fieldOpName = null;
      if (this.fieldOpName != null) {
        fieldOpName = this.fieldOpName;
        result.append(' ');
        result.append(fieldOpName);
        startAt = 1;
      } else if (body != null && body.length > 0 && body[0] != null &&
                 (body[0] instanceof Integer)) {
        int code = ((Integer)body[0]).intValue();
        if (this.reader != null) {
          fieldOpName = reader.getOpCodeName(code);
        } else {
          fieldOpName = QueryReader.getOpCodeName(code);
        }
        if (fieldOpName == null) {
          fieldOpName = "<undefined field operator " + code + ">";
        }
        result.append(' ');
        result.append(fieldOpName);
        startAt = 1;
      }
    }
    for (int i = startAt; i < body.length; i++) {
      result.append(' ');
      if (body[i] != null) {
        result.append(QueryReader.printString(body[i]));
      } else {
        result.append("null");
      }
    }
    result.append(')');
    return result.toString();
  }  

  protected static String logTag = "QueryElement";

}
