/*
 * Builds a bounded view of the taxonomy graph around one concept: an upward tree that follows
 * even-numbered link types and a downward tree that follows odd-numbered ones, each node a Level
 * loaded from a DiskTaxonomy. Level is an inner class, so both trees of one Hourglass share its
 * seen set, doAll flag and truncated flag. A concept met a second time becomes a marked leaf, and
 * without doAll expansion stops once about maxConcepts concepts are seen. makeHourglass builds one
 * view per taxonomy that knows the name and merges them, and print and render then walk ancestors
 * above the centre concept and descendants below it.
 */
package lanvenia.fulltax;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;

import lanvenia.indexer.ConceptInfo;
import lanvenia.indexer.DiskDictionary;
import lanvenia.util.NovaLog;

/**
 *  Top level class for querying the taxonomy.  This class provides
 *  methods for finding the graphs of concepts for a single concept
 *  name.  There are three pieces: The root concept that knits
 *  everything together, an upwards section which represents parents and
 *  higher level conceots in the taxonomy, and a downards section which
 *  represents childrend and more specific concepts.
 */
public class Hourglass {

  /**
   *  Place to store concept name
   */
  protected String concept;
  /**
   *  Number of docs in this concept
   */
  protected int nDocs;
  /**
   * Upward tree rooted at the centre concept; null when the constructor got a negative upDepth.
   */
  protected Level up;
  /**
   * Downward tree rooted at the centre concept; null when downDepth was negative.
   */
  protected Level down;
  /**
   * Boxed ids of every concept expanded so far, shared by the up and down trees of this view, so a
   * concept reached in both directions is expanded only once.
   */
  protected HashSet seen;
  /**
   * When true, the maxConcepts limit is ignored and the traversal is bounded only by depth and the
   * seen set.
   */
  protected boolean doAll;
  /**
   * Set by a Level when the seen set reaches maxConcepts without doAll, meaning part of the graph
   * was left out.
   */
  protected boolean truncated;


  /**
   *  Construct a new hourglass without doAll
   */
  protected Hourglass(int conceptId,int upDepth,int downDepth,DiskTaxonomy t,DiskDictionary[] dicts) {
    this(conceptId,upDepth,downDepth,t,dicts,false);
  }

  protected Hourglass(int conceptId,int upDepth,int downDepth,DiskTaxonomy t,DiskDictionary[] dicts,boolean doAllLinks) {
    // Id 0 is treated as the top concept and named without any dictionary lookup.
    if(conceptId==0) {
      concept = "_TOP_";
      nDocs = 0;
    } else {
      // The name comes from this taxonomy's own dictionary, but the document count below sums
      // every dictionary given.
      ConceptInfo ci = t.dict.getInfo(conceptId);
      concept = ci.getName();
      nDocs = getActualDocCount(dicts,concept);
    }
    // doAll and seen must be set before the Levels are built, since Level construction reads both
    // and would fail on a null seen set.
    doAll = doAllLinks;
    seen = new HashSet();
    if(upDepth >= 0) {
    	up = new Level(conceptId,upDepth,Level.UP,t,dicts);
    }
    if(downDepth >= 0) {
      down = new Level(conceptId,downDepth,Level.DOWN,t,dicts);
    }
  }

  /**
   *  Returns an Hg that describes all concepts that have this name.
   *
   *@return          The hg value
   */
  public static Hourglass makeHourglass(String name,int du,int dd,DiskDictionary[] dicts,DiskTaxonomy[] taxes,boolean doAll) {
    // Lowercased so the lookup matches the lowercase form that getConcept(String) in DiskTaxonomy
    // also uses.
    name = name.toLowerCase();
    Hourglass h = null;
    // taxes and dicts are parallel arrays: dicts[i] supplies the id for taxes[i]; when no
    // dictionary knows the name the result stays null.
    for(int i=0;i<taxes.length;i++) {
      ConceptInfo ci = dicts[i].getInfo(name);
      if(ci != null) {
        if(taxes[i] == null) {
          continue;
        }
        Hourglass th = new Hourglass(ci.getID(),du,dd,taxes[i],dicts,doAll);
        if(th != null) {
          if(h == null) {
            h = th;
          } else {
            h.merge(th);
          }
        }
      }
    }
    return h;
  }

  public void merge(Hourglass h) {
    // Views are merged only when centred on the same name; otherwise this view is left unchanged.
    if(!concept.equals(h.concept)) {
      log.warn(logTag,2,"Attempting to merge hourglass views centered on different concepts.");
      return;
    }
    if(up == null) {
      up=h.up;
    } else if(h.up != null) {
      up.merge(h.up);
    }
    if(down==null) {
      down=h.down;
    } else if(h.down != null) {
      down.merge(h.down);
    }
    // Truncation is sticky: the merged view is truncated if either input was.
    if(!truncated && h.truncated) {
      truncated = h.truncated;
    }
  }

  public Level getUpwards() {
    return up;
  }

  public Level getDownwards() {
    return down;
  }

  public String getName() {
    return concept;
  }

  public int getNDocs() {
    return nDocs;
  }

  /**
   *  Return truncated
   */
  public boolean isTruncated() {
  	return truncated;
  }

  /**
   *  Return the maxConcepts constant
   */
  public int getMaxConcepts() {
    return maxConcepts;
  }

  public void print(PrintStream out) {
    out.println("[Using fulltax]");
    String indent="";
    String sep = "";
    if(up != null) {
      up.print(indent,sep,false,0,out);
    }
    out.println(concept + " (" + nDocs + ")");
    if(down != null) {
      down.print(indent,sep,false,0,out);
    }
  }

  public void print(PrintWriter out) {
    out.println("[Using fulltax]");
    String indent="";
    String sep="";
    if(up != null) {
      up.print(indent,sep,false,0,out);
    }
    out.println(concept + " (" + nDocs + ")");
    if(down != null) {
      down.print(indent,sep,false,0,out);
    }
  }

  /**
   * Returns three sections: rows for the upward tree (or null), one row for the centre concept
   * with empty prefix and type, and rows for the downward tree (or null). Each row is indent code,
   * link label, name and an Integer document count.
   */
  public Object[][][] render() {
    Object[][][] ret = new Object[3][][];
    String indent = "";
    String sep = "";
    ret[0] = (up != null) ? up.render(indent,sep,false,0) : null;
    ret[1] = new Object[1][];
    ret[1][0] = new Object[4];
    ret[1][0][0] = indent;
    ret[1][0][1] = sep;
    ret[1][0][2] = concept;
    ret[1][0][3] = new Integer(nDocs);
    ret[2] = (down != null) ? down.render(indent,sep,false,0) : null;
    return ret;
  }

  protected static int getActualDocCount(DiskDictionary[] dicts,String name) {
    int nDocs = 0;
    for(int i=0;i<dicts.length;i++) {
      // Sums the counts of every case-insensitive match in every dictionary, so a concept spelled
      // differently across dictionaries is counted once per spelling.
      ConceptInfo[] cis = dicts[i].getCaseInsensitive(name,-1);
      if(cis != null) {
        for(int j=0;j<cis.length;j++) {
          nDocs += cis[j].getNDocs();
        }
      }
    }
    return nDocs;
  }

  /* ************************************************************** */
  /* ********************    Inner class    ******************** */
  /* ************************************************************** */
  public class Level {
    /**
     *  Place to store concept name
     */
    protected String concept;
    /**
     *  Place to store docs
     */
    protected int nDocs;
    /**
     *  Place to store depth we wanted to go from here
     */
    protected int depth;
    /**
     *  Place to store which way we went
     */
    protected int dir;
    /**
     *  Place to store whether this concept has already been seen in this section
     */
    protected boolean alreadySeen;
    /**
     *  Place to store whether this concept has Children
     */
    protected boolean hasChildren;
    /**
     *  Place to store the 16 different links
     */
    protected ArrayList[] links;

    /**
     * Direction codes kept in dir; UP walks even link slots and DOWN walks odd ones.
     */
    public final static int UP = 1;
    public final static int DOWN = 2;

    public Level(int conceptId,int depthArg,int dirArg,DiskTaxonomy tax,DiskDictionary[] dicts) {
      Concept con = tax.getConcept(conceptId);
      if(con==null) {
        log.debug(logTag,5,"Null concept: " + conceptId);
      }
      if(conceptId==0) {
        concept = "_TOP_";
        nDocs = 0;
      } else {
        ConceptInfo ci = tax.dict.getInfo(conceptId);
        concept = ci.getName();
        nDocs = Hourglass.getActualDocCount(dicts,concept);
      }
      // A negative depth marks a concept already expanded elsewhere; such a Level records its
      // absolute depth but never loads children.
      alreadySeen = depthArg <0;
      // mask of all odd (downward) link types
      hasChildren = con != null && con.links.getLinks(Taxonomy.DOWN_LINKS).length > 0;
      depth = (depthArg < 0) ? -depthArg : depthArg;
      dir = dirArg;
      // Depth zero, a repeated concept or a concept missing from the taxonomy yields a leaf whose
      // links stay null, which print and render use to stop recursing.
      if(depthArg <= 0 || con == null) {
        return;
      }
      links = new ArrayList[16];
      boolean even = false;
      for(int j=0;j<16;j++) {
        even = (j%2)==0;
        if(!( (dir == UP && even) || (dir == DOWN && !even) )) {
          continue;
        }
        links[j] = new ArrayList();
        // Slot j holds the targets of link type bit 1<<j; for example slot 3 reads
        // con.links.getLinks(8) and only a DOWN level reads it.
        int[] lks = con.links.getLinks(1<<j);
        // Without doAll the loop stops once more than maxConcepts ids are seen, so the set can end
        // at maxConcepts + 1.
        for(int i=0;i<lks.length && (doAll || seen.size() <= maxConcepts);i++) {
          Integer v = new Integer(lks[i]);
          if(!seen.contains(v)) {
            seen.add(v);
            // Example: expanding a node with depth 2 builds children with depth 1, whose own
            // children get depth 0 and become leaves.
            links[j].add(new Level(lks[i],depth-1,dir,tax,dicts));
          } else {
          // This should stop the recursion in full traversal
            Level rep = new Level(lks[i],-(depth-1),dir,tax,dicts);
            // Needed because at depth 1 the repeat is built with -(0) = 0, and depthArg < 0 would
            // then leave alreadySeen false.
            rep.alreadySeen = true;
            links[j].add(rep);
          }
        }
      }
      // Records truncation on the enclosing Hourglass, not on this Level.
      if(!doAll && seen.size() >= maxConcepts) {
        truncated = true;
      }
    }

    public String getName() {
      return concept;
    }

    public int getNDocs() {
      return nDocs;
    }

    public int getDir() {
      return dir;
    }

    /**
     * Appends the other level's child lists slot by slot without checking for duplicates; a leaf
     * argument adds nothing.
     */
    protected void merge(Level l) {
      if(l == null || l.links == null) {
        return;
      }
      if(links == null) {
        links = new ArrayList[16];
      }
      for(int i=0;i<16;i++) {
        if(l.links[i] != null) {
          if(links[i] == null) {
            links[i] = new ArrayList();
          }
          links[i].addAll(l.links[i]);
        }
      }
    }

    protected void print(String prefix,String type,boolean last,int level,PrintStream out) {
      // Upward children are printed before this node, walking slots and items in reverse, so the
      // first one printed is flagged last and drawn with "+".
      if( links != null && dir == UP) {
        boolean nextLast = true;
        for(int l=15;l>=0;l--) {
          if( links[l] != null) {
            String linkLabel = new String(getLinkLabel(l));
            for(int i=links[l].size()-1;i>=0;i--) {
              String nextPrefix= prefix + "  ";
              // Children of a non-last, non-root node get "| " so the vertical bar keeps running
              // down to this node's later siblings; otherwise they get two spaces.
              if (!last && level>0) {
                nextPrefix = prefix + "| ";
              }
              ((Level)(links[l].get(i))).print(nextPrefix,linkLabel,nextLast,level+1,out);
              nextLast=false;
            }
          }
        }
      }
      if ( level > 0) {
        // A repeated concept is tagged " [*] " so the reader knows its subtree appears elsewhere.
        out.println(prefix+(last?"+":"|")+"-" + type + "- " + concept + (alreadySeen?" [*] ":" ") + "(" + nDocs + ")");
        // For a repeated downward concept that has children, an ellipsis row stands in for the
        // subtree not expanded here.
        if(alreadySeen && dir == DOWN && hasChildren) {
          out.println(prefix+"      +--- ...");
        }
      }
      if(links==null) {
        return;
      }
      if(dir == DOWN) {
        int lastLink=0;
        int lastIndex=0;
        // Finds the highest non-empty slot and its final index, which identify the one downward
        // child drawn as last.
        for(int k=15;k>=0;k--) {
          if(links[k] != null && links[k].size() > 0) {
            lastLink=k;
            lastIndex = links[k].size() -1;
            break;
          }
        }
        for(int l=0;l<16;l++) {
          if( links[l] != null) {
            String linkLabel = new String(getLinkLabel(l));
            for(int i=0;i<links[l].size();i++) {
              String nextPrefix= prefix + "  ";
              if (!last && level>0) {
                nextPrefix = prefix + "| ";
              }
              ((Level)(links[l].get(i))).print(nextPrefix,linkLabel,(l==lastLink && i == lastIndex),level+1,out);
            }
          }
        }
      }
    }

    protected void print(String prefix,String type,boolean last,int level,PrintWriter out) {
      if( links != null && dir == UP) {
        boolean nextLast = true;
        for(int l=15;l>=0;l--) {
          if( links[l] != null) {
            String linkLabel = new String(getLinkLabel(l));
            for(int i=links[l].size()-1;i>=0;i--) {
              String nextPrefix= prefix + "  ";
              if (!last && level>0) {
                nextPrefix = prefix + "| ";
              }
              ((Level)(links[l].get(i))).print(nextPrefix,linkLabel,nextLast,level+1,out);
              nextLast=false;
            }
          }
        }
      }
      if ( level > 0) {
        out.println(prefix+(last?"+":"|")+"-" + type + "- " + concept + (alreadySeen?" [*] ":" ") + "(" + nDocs + ")");
        if(alreadySeen && dir == DOWN && hasChildren) {
          // Unlike the PrintStream version, the ellipsis row continues the sibling bar when this
          // node is not last.
          out.println(prefix+(last?" ":"|")+" +--- ...");
        }
      }
      if(links==null) {
        return;
      }
      if(dir == DOWN) {
        int lastLink=0;
        int lastIndex=0;
        for(int k=15;k>=0;k--) {
          if(links[k] != null && links[k].size() > 0) {
            lastLink=k;
            lastIndex = links[k].size() -1;
            break;
          }
        }
        for(int l=0;l<16;l++) {
          if( links[l] != null) {
            String linkLabel = new String(getLinkLabel(l));
            for(int i=0;i<links[l].size();i++) {
              String nextPrefix= prefix + "  ";
              if (!last && level>0) {
                nextPrefix = prefix + "| ";
              }
              ((Level)(links[l].get(i))).print(nextPrefix,linkLabel,(l==lastLink && i == lastIndex),level+1,out);
            }
          }
        }
      }
    }

    protected Object[][] render(String prefix,String type,boolean last,int level) {
      // A root with no children yields no rows; deeper leaves still produce their own row.
      if(links == null && level == 0) {
        return null;
      }
      ArrayList res = new ArrayList();
      if( links != null && dir == UP) {
        boolean nextLast = true;
        String nextPrefix;
        for(int l=15;l>=0;l--) {
          ArrayList lks = links[l];
          if( lks != null) {
            String linkLabel = new String(getLinkLabel(l));
            for(int i=lks.size()-1;i>=0;i--) {
              if (!last && level>0) {
                // Indent codes mirror print: "p" stands where print draws "| " and "b" where it
                // draws two spaces.
                nextPrefix = prefix + "p";
              } else {
                nextPrefix = prefix + "b";
              }
              Object[][] ul = ((Level)(lks.get(i))).render(nextPrefix,linkLabel,nextLast,level+1);
              if(ul != null) {
                for(int j=0;j<ul.length;j++) {
                  res.add(ul[j]);
                }
              }
              nextLast=false;
            }
          }
        }
      }
      if (level > 0) {
        Object[] tl = new Object[4];
        String prefixChar;
        // The final code char is "g" for the last upward child, "l" for the last downward child
        // and "t" for any other, replacing the "+" or "|" that print uses.
        if (last) {
          if (dir == UP) {
            prefixChar = "g";
          } else {
            prefixChar = "l"; // <- Single char - lower case L
          }
        } else {
          prefixChar = "t";
        }
        tl[0] = prefix + prefixChar; // <- Put relevent char here
        tl[1] = type; // <- the type
        tl[2] = concept; // <- the name
        tl[3] = new Integer(nDocs); // <- num docs
        res.add(tl);
      }
      if(links != null && dir == DOWN) {
        int li = links[15].size()-1;
        String linkLabel;
        for(int l=0;l<16;l++) {
          String nextPrefix;
          if ( links[l] != null) {
            int lastLink =0;
            int lastIndex=0;
            // Same last-child search as in print, repeated here for each non-null slot.
            for(int k=15;k>=0;k--) {
              if(links[k] != null && links[k].size() > 0) {
                lastLink=k;
                lastIndex = links[k].size() -1;
                break;
              }
            }
            linkLabel = new String(getLinkLabel(l));
            for(int i=0;i<links[l].size();i++) {
              if (level > 0 && !last ) {
                nextPrefix = prefix + "p";
              } else {
                nextPrefix = prefix + "b";
              }
              Object[][] dl = ((Level)(links[l].get(i))).render(nextPrefix,linkLabel,(l==lastLink && i == lastIndex),level+1);
              if(dl != null) {
                for(int j=0;j<dl.length;j++) {
                  res.add(dl[j]);
                }
              }
            }
          }
        }
      }
      Object[][] ra = new Object[res.size()][];
      for(int i=0;i<res.size();i++) {
        ra[i]= (Object[])res.get(i);
      }
      return ra;
    }

    /**
     *  Change meaningless link code to meaningful string
     */
    public String getLinkLabel(int link) {
      // Each even slot and the odd slot after it share a letter, so an upward and a downward link
      // of one kind get the same label; slots 12 to 15 all give "t" and any other value gives "?".
      switch(link) {
        case 0:
          return "m";
        case 1:
          return "m";
        case 2:
          return "a";
        case 3:
          return "a";
        case 4:
          return "h";
        case 5:
          return "h";
        case 6:
          return "o";
        case 7:
          return "o";
        case 8:
          return "s";
        case 9:
          return "s";
        case 10:
          return "r";
        case 11:
          return "r";
        case 12:
          return "t";
        case 13:
          return "t";
        case 14:
          return "t";
        case 15:
          return "t";
        default:
          return "?";
      }
    }

    public String toString() {
      return "HGL: " + concept;
    }
  }

  /**
   * Limit on the shared seen set when doAll is false; reaching it sets truncated.
   */
  protected static int maxConcepts = 250;
  protected static NovaLog log = NovaLog.getNovaLog();

  protected static String logTag = "HG";
}
