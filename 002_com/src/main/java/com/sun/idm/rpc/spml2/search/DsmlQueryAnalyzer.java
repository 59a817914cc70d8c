/*
 * Rates and translates SPML DSML search filters against the queryable attribute names of a
 * repository type, which are looked up through IDMSchema on each call. analyzeFilter walks the
 * filter tree and returns the least-indexed level found, while buildFilter turns the same tree
 * into a list of OR'ed branches, each a list of AND'ed AttributeCondition objects. Both split the
 * filter on a top-level Or in the same way, pass every attribute name through remapName with the
 * optional queryMappings before checking it, and keep no state between calls.
 */
package com.sun.idm.rpc.spml2.search;

import com.sun.idm.util.IDMSchema;
import com.garrefen.object.AttributeCondition;
import com.garrefen.object.GenericObject;
import com.garrefen.util.Util;

import java.util.LinkedList;
import java.util.List;

import org.openspml.v2.profiles.dsml.And;
import org.openspml.v2.profiles.dsml.EqualityMatch;
import org.openspml.v2.profiles.dsml.Filter;
import org.openspml.v2.profiles.dsml.FilterItem;
import org.openspml.v2.profiles.dsml.GreaterOrEqual;
import org.openspml.v2.profiles.dsml.LessOrEqual;
import org.openspml.v2.profiles.dsml.Not;
import org.openspml.v2.profiles.dsml.Or;
import org.openspml.v2.profiles.dsml.Present;
import org.openspml.v2.profiles.dsml.Substrings;

/**
 * Utilities for analyzing DSML filters against the queryable attributes
 * of a repository type.
 */
public class DsmlQueryAnalyzer {

  ////////////////////////////////////////////////////////////////////////////
  //
  // Constants
  //
  ////////////////////////////////////////////////////////////////////////////
  public static enum index_level {
    /**
     * The declaration order is significant: max compares ordinals, so levels run from best to
     * worst and reordering them would change every rating.
     */
    QUERY_FULLY_INDEXED,
    QUERY_PARTLY_INDEXED,
    QUERY_UNINDEXED,
    QUERY_UNSUPPORTED
  }

  /**
   * Returns the level with the higher ordinal, i.e. the less indexed of the two; on a tie both
   * arguments are equal, so returning two is the same.
   */
  private static index_level max(index_level one, index_level two) {
    if (one.ordinal() > two.ordinal())
      return one;
    return two;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Public methods
  ///////////////////////////////////////////////////////////////////////////

  /**
   * Find the least-indexed part of the request.
   *
   * @param dsmlFilter SPML Filter element
   * @return least-indexed level found
   */
  public static index_level analyzeFilter(Filter dsmlFilter,
                                          String repoType,
                                          GenericObject queryMappings) {
    // Names checked against this list are the remapped names, so queryMappings must map filter
    // names onto schema names for a term to count as indexed.
    List<String> queriableAttributes =
      IDMSchema.getQueryableAttributeNames(repoType);
    FilterItem filterItem = dsmlFilter.getItem();
    // Each top-level Or branch is rated through analyzeFilter0, so the single-term demotion
    // applies per branch, and the worst branch wins. Example: Or(a=1 on a queryable a, b=2 on a
    // non-queryable b) gives FULLY for the first branch and PARTLY demoted to UNINDEXED for the
    // second, so UNINDEXED overall. An Or with no items stays QUERY_FULLY_INDEXED.
    if (filterItem instanceof Or) {
      //Our line has at least one top level OR expression. We must
      //make sure everything is indexed or we should return unindexed
      Or orFilter = (Or) filterItem;
      index_level result = index_level.QUERY_FULLY_INDEXED;

      for (FilterItem newItem : orFilter.getItems()) {
        result = max(result,
                     analyzeFilter0(newItem, queriableAttributes, queryMappings));
      }
      return result;
    }
    return analyzeFilter0(filterItem, queriableAttributes, queryMappings);
  }

  ///////////////////////////////////////////////////////////////////////////
  // Private methods
  ///////////////////////////////////////////////////////////////////////////
  private static index_level analyzeFilter0(FilterItem filterItem,
                                            List<String> queriableAttributes,
                                            GenericObject queryMappings) {
    // We have no top level OR...step into the recursive call to check
    // line by line
    index_level result = analyzeFilter1(filterItem,
                                        queriableAttributes,
                                        queryMappings);

    //Every line must contain at least one indexed field. It is a sufficient
    //condition
    if (!(filterItem instanceof And)
        && (result == index_level.QUERY_PARTLY_INDEXED)) {
      // A lone non-And term rated PARTLY means nothing indexed narrows the search, so it is
      // demoted; e.g. a top-level Substrings or an equality on a non-queryable attribute ends as
      // QUERY_UNINDEXED. Only this level is demoted, not UNSUPPORTED or FULLY.
      result = index_level.QUERY_UNINDEXED;
    }
    return result;
  }

  private static index_level analyzeFilter1(FilterItem filterItem,
                                            List<String> queriableAttributes,
                                            GenericObject queryMappings) {
    // An And is FULLY only when every child is FULLY; any PARTLY or UNINDEXED child caps it at
    // PARTLY, and an UNSUPPORTED child wins over both because max keeps the higher ordinal.
    // Example: And(a=1 queryable, b=2 not) gives PARTLY; And(b=2, c=3, both not queryable) gives
    // PARTLY and is then raised to UNINDEXED below.
    if (filterItem instanceof And) {
      And filter = (And) filterItem;
      index_level result = index_level.QUERY_FULLY_INDEXED;
      boolean fullyIndexedFound = false;
      for (FilterItem newItem : filter.getItems()) {
        index_level childResult = analyzeFilter1(newItem,
                                                 queriableAttributes,
                                                 queryMappings);
        switch (childResult) {
          case QUERY_FULLY_INDEXED:
            fullyIndexedFound = true;
            break;
          case QUERY_PARTLY_INDEXED:
          case QUERY_UNINDEXED:
            //If we find at least one partly or unindexed condition we can
            //not consider this and group as fully indexed
            result = max(result, index_level.QUERY_PARTLY_INDEXED);
            break;
          case QUERY_UNSUPPORTED:
            //If we find unsupported index level propagate it
            result = index_level.QUERY_UNSUPPORTED;
            break;
        }
      }

      // Without at least one fully indexed child nothing indexed narrows the And, so it is at
      // least UNINDEXED; an And with no items also ends here as QUERY_UNINDEXED.
      if (!fullyIndexedFound) {
        //If no single fully indexed condition found we can not be sure that
        //the whole filter fully indexed
        result = max(result, index_level.QUERY_UNINDEXED);
      }
      return result;
    }
    else if (filterItem instanceof Or) {
      Or filter = (Or) filterItem;
      // Starting at UNINDEXED means a nested Or never rates better than UNINDEXED, even when every
      // child is fully indexed; an empty nested Or returns UNINDEXED.
      index_level result = index_level.QUERY_UNINDEXED;
      for (FilterItem newItem : filter.getItems()) {
        result = max(result, analyzeFilter1(newItem,
                                            queriableAttributes, queryMappings));
      }
      return result;
    }
    else if (filterItem instanceof EqualityMatch) {
      EqualityMatch filter = (EqualityMatch) filterItem;
      String attributeName = filter.getName();
      attributeName = remapName(queryMappings, attributeName);

      // EqualityMatch, GreaterOrEqual, LessOrEqual and Present share this rule: FULLY when the
      // remapped name is queryable, otherwise PARTLY, which callers may later demote.
      if (queriableAttributes.contains(attributeName)) {
        return index_level.QUERY_FULLY_INDEXED;
      }
      else {
        return index_level.QUERY_PARTLY_INDEXED;
      }
    }
    else if (filterItem instanceof GreaterOrEqual) {
      GreaterOrEqual filter = (GreaterOrEqual) filterItem;
      String attributeName = filter.getName();
      attributeName = remapName(queryMappings, attributeName);
      if (queriableAttributes.contains(attributeName)) {
        return index_level.QUERY_FULLY_INDEXED;
      }
      else {
        return index_level.QUERY_PARTLY_INDEXED;
      }
    }
    else if (filterItem instanceof LessOrEqual) {
      LessOrEqual filter = (LessOrEqual) filterItem;
      String attributeName = filter.getName();
      attributeName = remapName(queryMappings, attributeName);
      if (queriableAttributes.contains(attributeName)) {
        return index_level.QUERY_FULLY_INDEXED;
      }
      else {
        return index_level.QUERY_PARTLY_INDEXED;
      }
    }
    else if (filterItem instanceof Substrings) {
      // Substrings is rated PARTLY whatever its attribute, even though buildFilter does emit
      // conditions for substrings on queryable attributes.
      return index_level.QUERY_PARTLY_INDEXED;
    }
    else if (filterItem instanceof Present) {
      Present filter = (Present) filterItem;
      String attributeName = filter.getName();
      attributeName = remapName(queryMappings, attributeName);
      if (queriableAttributes.contains(attributeName)) {
        return index_level.QUERY_FULLY_INDEXED;
      }
      else {
        return index_level.QUERY_PARTLY_INDEXED;
      }
    }
    // Todo: correct analysis of NOT clause
    else if (filterItem instanceof Not) {
      // Only a negated Present is rated by attribute; any other negated item is QUERY_UNINDEXED
      // rather than UNSUPPORTED.
      Not filter = (Not) filterItem;
      FilterItem item = filter.getItem();
      if (item instanceof Present) {
        Present present = (Present) item;
        String attributeName = present.getName();
        attributeName = remapName(queryMappings, attributeName);
        if (queriableAttributes.contains(attributeName)) {
          return index_level.QUERY_FULLY_INDEXED;
        }
        else {
          return index_level.QUERY_PARTLY_INDEXED;
        }
      }
      else {
        return index_level.QUERY_UNINDEXED;
      }
    }
    else {
      // Any item kind not matched above is QUERY_UNSUPPORTED, which an enclosing And propagates
      // and max keeps as the worst level.
      return index_level.QUERY_UNSUPPORTED;
    }
  }

  private static String remapName(GenericObject queryMappings, String attributeName) {
    // With no mappings the name is kept; otherwise the mapped string replaces it only when
    // Util.length reports a positive length, so a mapping to an empty string leaves the original
    // name in use.
    Object newName = (queryMappings == null)
                     ? null
                     : queryMappings.getString(attributeName);
    if (Util.length((String)newName) > 0) {
      attributeName = (String) newName;
    }
    return attributeName;
  }

  /**
   * Build the RepositoryAdapter-specific representation of the query.
   * Each element of the return list is a sub-query that should be OR'ed
   * with the others.
   * Each sub-query is represented by a List of AttributeCondition objects -
   * these are AND'ed.
   *
   * @param dsmlFilter SPML Filter element
   * @return sub-queries
   */
  public static List<List<AttributeCondition>> buildFilter(Filter dsmlFilter,
                                                           String repoType,
                                                           GenericObject queryMappings) {
    // The result has one inner list per top-level Or branch, or a single inner list when the
    // top-level item is not an Or.
    List<String> queriableAttributes =
      IDMSchema.getQueryableAttributeNames(repoType);
    // Result of the method is a List of Lists,
    // Each member of result is list of conditions to be AND'ed then the result
    // is a list of those OR'ed all together
    List<List<AttributeCondition>> result =
      new LinkedList<List<AttributeCondition>>();
    FilterItem filterItem = dsmlFilter.getItem();

    // Each top-level Or branch becomes its own AND list, matching the per-branch rating in
    // analyzeFilter.
    if (filterItem instanceof Or) {
      // Our line has at least one top level OR expression.
      Or orFilter = (Or) filterItem;
      for (FilterItem newItem : orFilter.getItems()) {
        result.add(buildFilter(newItem, queriableAttributes, queryMappings));
      }
    }
    else {
      // We have no top level OR...step into the recursive call to check
      // line by line
      result.add(buildFilter(filterItem, queriableAttributes, queryMappings));
    }
    return result;
  }

  private static List<AttributeCondition> buildFilter(FilterItem filterItem,
                                                      List<String> queriableAttributes,
                                                      GenericObject queryMappings) {
    // Returns a flat AND list; item kinds not handled below, including an Or nested under an And,
    // contribute no conditions.
    List<AttributeCondition> result = new LinkedList<AttributeCondition>();

    if (filterItem instanceof And) {
      And filter = (And) filterItem;
      for (FilterItem newItem : filter.getItems()) {
        // Nested And groups are flattened into the parent list, since AND is associative.
        result.addAll(buildFilter(newItem, queriableAttributes, queryMappings));
      }

    }
    else if (filterItem instanceof EqualityMatch) {
      EqualityMatch filter = (EqualityMatch) filterItem;
      String attributeName = filter.getName();
      attributeName = remapName(queryMappings, attributeName);

      // Conditions on attributes not in the queryable list are omitted, so the resulting AND list
      // can select more objects than the filter describes; analyzeFilter reports such cases as
      // partly or unindexed.
      if (queriableAttributes.contains(attributeName)) {
        result.add(new AttributeCondition(attributeName,
                                          AttributeCondition.Operator.EQ,
                                          filter.getValue().getValue()));
      }
    }
    else if (filterItem instanceof GreaterOrEqual) {
      GreaterOrEqual filter = (GreaterOrEqual) filterItem;
      String attributeName = filter.getName();
      attributeName = remapName(queryMappings, attributeName);
      if (queriableAttributes.contains(attributeName)) {
        result.add(new AttributeCondition(attributeName,
                                          AttributeCondition.Operator.GE,
                                          filter.getValue().getValue()));
      }
    }
    else if (filterItem instanceof LessOrEqual) {
      LessOrEqual filter = (LessOrEqual) filterItem;
      String attributeName = filter.getName();
      attributeName = remapName(queryMappings, attributeName);
      if (queriableAttributes.contains(attributeName)) {
        result.add(new AttributeCondition(attributeName,
                                          AttributeCondition.Operator.LE,
                                          filter.getValue().getValue()));
      }
    }
    else if (filterItem instanceof Substrings) {
      Substrings filter = (Substrings) filterItem;
      String attributeName = filter.getName();
      attributeName = remapName(queryMappings, attributeName);
      if (queriableAttributes.contains(attributeName)) {
        // Each present substring part becomes its own condition on the same attribute. Example: a
        // pattern with initial "ab", one any part "cd" and final "ef" yields STARTS_WITH ab,
        // CONTAINS cd and ENDS_WITH ef.
        if (filter.getInitial() != null) {
          result.add(new AttributeCondition(attributeName,
                                            AttributeCondition.Operator.STARTS_WITH,
                                            filter.getInitial().getValue()));
        }
        if (filter.getFinal() != null) {
          result.add(new AttributeCondition(attributeName,
                                            AttributeCondition.Operator.ENDS_WITH,
                                            filter.getFinal().getValue()));
        }
        // A CONTAINS condition is added only when there is exactly one any part; with two or more,
        // no CONTAINS condition is produced.
        if (filter.getAny() != null && filter.getAny().length == 1) {
          result.add(new AttributeCondition(attributeName,
                                            AttributeCondition.Operator.CONTAINS,
                                            filter.getAny()[0].getValue()));
        }
      }
    }
    else if (filterItem instanceof Present) {
      Present filter = (Present) filterItem;
      String attributeName = filter.getName();
      attributeName = remapName(queryMappings, attributeName);
      if (queriableAttributes.contains(attributeName)) {
        result.add(new AttributeCondition(attributeName,
                                          AttributeCondition.Operator.IS_PRESENT, null));
      }
    }
    else if (filterItem instanceof Not) {
      Not filter = (Not) filterItem;
      FilterItem item = filter.getItem();
      // Only a negated Present maps to a condition, NOT_PRESENT; other negated items add nothing
      // to the list.
      if (item instanceof Present) {
        Present present = (Present) item;
        String attributeName = present.getName();
        attributeName = remapName(queryMappings, attributeName);
        if (queriableAttributes.contains(attributeName)) {
          result.add(new AttributeCondition(attributeName,
                                            AttributeCondition.Operator.NOT_PRESENT, null));
        }
      }
    }
    // May be empty when no term used a queryable attribute, in which case the branch carries no
    // conditions at all.
    return result;
  }
}
