/*
 * Compiles one textual morphology rule into pattern elements, a leading and trailing kill zone and
 * a list of expansions, then applies it to words. match walks the pattern right to left from the
 * word's last letter, backtracking through a stack of saved states. On success it splits the word
 * into a stripped prefix, a kept stem and a stripped suffix. makeForm turns each expansion into
 * output forms, sometimes by calling back into the owning LiteMorph. The matched field is shared
 * by match and makeForm: expansions can clear or restore it, and match returns null whenever it
 * ends false.
 */
package lanvenia.lexmorph;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class LiteMorphRule
{
	/**
	 * Elements in order; each is a character set, optionally led by one of . * + ? ~, or is one of
	 * the markers <, > and &. The tokens +, - and # are not stored.
	 */
	private String[] rulePattern;
	/**
	 * Number of tokens after "+" other than <, >, # and ones starting with *; pattern indexes at
	 * or above length minus this form the trailing kill zone.
	 */
	private int killnum = 0;
	/**
	 * Number of elements stored before "-"; indexes below it form the leading kill zone.
	 */
	private int leftkillnum = 0;
	/**
	 * Left anchor comes from a leading "# " or a "-"; right anchor from "+" or a "#" just before
	 * "->".
	 */
	private boolean leftAnchor = false,rightAnchor = false;
	private String[] expansions;
	private LiteMorph morph;
	private String name = "unnamedRule";
	/**
	 * Written by both match and makeForm; match reads it after all expansions have run.
	 */
	private boolean matched = true;
	public static final boolean authorFlag = false;

	/**
	 * Only the single token after "->" is kept, so expansions are written without spaces. For
	 * example "+ e d -> e" gives rulePattern {"e","d"}, killnum 2, rightAnchor true and expansions
	 * {"e"}.
	 */
	public LiteMorphRule(String pattern,String name,LiteMorph m)
	{	this.morph = m;
		this.name = name+": "+pattern;
		String argstr = null;
		boolean passedDot = false;
		boolean passedPlus = false;
		boolean passedMinus = false;
		boolean passedLeft = false;
		boolean passedRight = false;
		int count = 0;
		int len = pattern.length();
		String rule1="",bef="";
		
		if (len > 0) {
			
			if (pattern.startsWith("#") && pattern.length() >= 2 &&
					(" \t\n\r".indexOf(pattern.charAt(1)) >= 0)) {
				leftkillnum = count;
				leftAnchor = true;
			}
			
			Vector v = new Vector(len);
			StringTokenizer st = new StringTokenizer(pattern," \t\n\r");
			while (st.hasMoreTokens()) {
				bef = rule1;
				rule1 = st.nextToken();
				if (rule1.equals("->")) {
					if (bef.equals("#"))
						rightAnchor = true;
					if (st.hasMoreTokens()) {
						argstr = st.nextToken();
					} else {
						argstr = "";
					}
					break;
				}
				
				if (rule1.equals("<")) {
					passedLeft = true;
				} else if (rule1.equals(">")) {
					passedRight = true;
				}
				else if (rule1.equals("+") || rule1.equals("-")) {
					;
				}
				else  if (passedPlus && (!rule1.equals("#")) &&
						(!rule1.startsWith("*")) && passedPlus) {
					
					killnum++;
				}

				if (rule1.startsWith(".")) {
					passedDot = true;
				}
				if (rule1.equals("+")) {
					passedPlus = true;
					rightAnchor = true;
				} else if (!rule1.equals("#")) {
					if (rule1.equals("-")) {
						passedMinus = true;
						leftkillnum = count;
						leftAnchor = true;
					} else if (rule1.startsWith("$")) {
						String lhs;
						lhs = (String) morph.rulesTable.get(rule1);
						if (lhs == null) {
							lhs = "abcdefghijklmnopqrstuvwxyz";
						}
						count++;
						v.addElement((Object) lhs);
					} 
					else
						if (rule1.startsWith("$",1)) {
		String lhs;
		lhs = (String) morph.rulesTable.get(rule1.substring(1));
		if (lhs == null) {
			lhs = "abcdefghijklmnopqrstuvwxyz";
		}
		count++;
		if ( ".+*?|~".indexOf(rule1.charAt(0)) >= 0)
			v.addElement(rule1.substring(0,1)+lhs);
		else
			v.addElement("");
	} else {
					count++;
					// A multi-letter plain set without | only prints a warning; the token is still
					// stored as written.
					if (rule1.length()>1 && "?+.~".indexOf(rule1.charAt(0)) < 0 &&
							rule1.indexOf("|")<0) {
						System.out.println(
						"*** Caution *** no |s in alternative char set "+rule1+" in:\n    "+this.name);
					}
					v.addElement(rule1);
				}
			}
			
		}

		rulePattern = new String[v.size()];
		v.copyInto(rulePattern);
		}
		else {
			rulePattern = new String[0];
		}

	if (argstr == null) {
			argstr = "";
		}
		if (argstr.length() > 0) {
			Vector v = new Vector(argstr.length());
			StringTokenizer st = new StringTokenizer(argstr,", \t\n\r");
			while (st.hasMoreTokens()) {
				String expan = st.nextToken();
				v.addElement((Object) expan);
			}
			expansions = new String[v.size()];
			v.copyInto(expansions);
		}
		else {
			expansions = new String[0];
		}
	}

	public String[] getExpansions() {
		return (expansions);
	}

	/**
	 * offset is handed to makeForm, which passes offset plus one to recursive passes; a positive
	 * pat_length makes the match start at the last letter as if right-anchored.
	 */
	public Vector match(String word,int offset,int pat_length)
	{
		Vector r = new Vector();
		
		String prefix = "", suffix = "";
		String s1 = "", s2 = "";
		String s = word;
		int lm1, lm3,i,lenS;
		// Kill counts start at the zone sizes and are adjusted as elements take more or fewer
		// letters; they end as the number of letters cut from each end.
		int killRight = killnum, killLeft = leftkillnum;
		int len = rulePattern.length;

		// count marks that a repeating element already took a letter; lc and rc are cut positions
		// set by < and >; started is 0 while trailing letters may still be skipped.
		int count = 0;
		int lc = -1;
		int rc = -1;
		int k3, k4;
		int started = 0;
		// lm2Vect is the stack of saved states; done holds (letter, element, count) keys already
		// tried so no state is pushed twice.
		Vector lm2Vect = new Vector();
		Hashtable done = new Hashtable();
		String lk1 = null;
		lenS = s.length();
		// the pattern is matched from the end of the word backwards
		lm1 = lenS - 1;
		lm3 = len - 1;

		if (rightAnchor || pat_length>0)
			started = 1;
		matched = true;
		while ( (matched && lm3 >= 0) || (!matched && lm2Vect.size() > 0)) {
			// A failed branch, or a used-up word facing an element that needs a letter, resumes
			// the last saved state; with none left the word is rejected.
			if ((lm3 < 0) || !matched || ((lm1 < 0) &&
					!(
							(rulePattern[lm3].length() > 0) && ("?*<>".indexOf(rulePattern[lm3].charAt(0)) >= 0)
					))) {
				// resume from the most recently saved alternative state
				if (lm2Vect.size() > 0) {
					int[] lm2a = (int[]) lm2Vect.lastElement();
					lm2Vect.removeElement((Object) lm2a);
					lm1 = lm2a[0];
					lm3 = lm2a[1];
					count = lm2a[2];
					lc = lm2a[3];
					rc = lm2a[4];
					killLeft = lm2a[5];
					killRight = lm2a[6];
					started = lm2a[7];
					matched = true;
				} else {
					matched = false;
					break;
				}
			}
			if (lm1 >= 0) {
				lk1 = "s:" + lm1 + ":" + lm3 + ":" + count;
				if (done.get(lk1) == null) {
					done.put(lk1,lk1);
				}
			}
			// < and > take no letter: they record where segment s2 ends and s1 begins, for use by
			// < expansions.
			if (rulePattern[lm3].equals("<")) {
				lc = lm1 + 1;
				s2 = s.substring(0,lm1+1);
				--lm3;
				continue;
			} else if (rulePattern[lm3].equals(">")) {
				if (started < 1 && lm1 > 0) {
					altState(lm1-1,lm3,0,lc,rc,killLeft,killRight,started,lm2Vect,done);
				}
				started = 1;
				rc = lm1 + 1;
				s1 = s.substring(lm1+1);
				--lm3;
				continue;
			}
			// Past the first letter only ? and * elements can still be satisfied, by taking
			// nothing.
			if (lm1 < 0) {
				if (rulePattern[lm3].startsWith("?") ||
						rulePattern[lm3].startsWith("*")) {
					--lm3;
				} else {
					matched = false;
				}
				continue;
			}
			// & needs the current letter to equal the one before it and consumes one of them;
			// before the match starts a non-doubled letter is skipped instead.
			if (rulePattern[lm3].equals("&")) {
				if (lm1 > 0 && s.charAt(lm1) == s.charAt(lm1-1)) {
					started = 1;
					--lm3;
				} else if (lm1 > 1 && started < 1) {
				} else {
					matched = false;
				}
				--lm1;
				continue;
			}
			// A . element first needs a letter from its set; it then saves a count-1 state one
			// letter left, where it takes that letter untested and lowers its zone's kill count.
			if (rulePattern[lm3].startsWith(".")) {
				if (count == 0 &&
						rulePattern[lm3].indexOf(s.charAt(lm1),1) >= 0) {
					started = 1;
					if (lm1 > 0) {
						altState(lm1-1,lm3,
								1 ,lc,rc,killLeft,killRight,started,lm2Vect,done);
					}
					count = 0;
					--lm3;
					--lm1;
					continue;
				} else if (lm1 == 0 && lm3 == 0 && count == 0) {
					matched = false;
					continue;
				} else if (count > 0) {
					if (lm1 > 0) {
						altState(lm1-1,lm3,count,lc,rc,killLeft,killRight,started,lm2Vect,done);
					}
					if (lm3 >= len - killnum) {
						--killRight;
					} else if (lm3 < leftkillnum) {
						--killLeft;
					}
					count = 0;
					--lm3;
					--lm1;
					continue;
				} else {
					if (lm3 >= len - killnum) {
						--killRight;
					} else if (lm3 < leftkillnum) {
						--killLeft;
					}
					--lm1;
					continue;
				}
			}
			// Each letter * takes saves a state that ends the repetition there; letters after the
			// first raise the zone's kill count.
			if (rulePattern[lm3].startsWith("*")) {
				if (rulePattern[lm3].indexOf(s.charAt(lm1),1) >= 0) {
					if (started < 1 && lm1 > 0) {
						altState(lm1-1,lm3,0,lc,rc,killLeft,killRight,started,lm2Vect,done);
					}
					altState(lm1,lm3-1,0,lc,rc,killLeft,killRight,started,lm2Vect,done);

					if (count > 0) {
						if (lm3 >= len - killnum) {
							killRight++;
						} else if (lm3 < leftkillnum) {
							killLeft++;
						}
					}
					started = 1;
					count = 1;
					--lm1;
					continue;
				} else if (leftAnchor && lm3 == 0 && lm1 >= 0) {
					matched = false;
					continue;
				} else if (count > 0) {
					count = 0;
					--lm3;
					continue;
				} else if (started < 1) {
					if (lm3 >= len - killnum) {
						killRight++;
					} else if (lm3 < leftkillnum) {
						killLeft++;
					}
					--lm1;
					continue;
				} else {
					if (lm3 >= len - killnum) {
						--killRight;
					} else if (lm3 < leftkillnum) {
						--killLeft;
					}
					count = 0;
					--lm3;
					continue;
				}
			}
			// + works like * but, once started, a first letter outside the set fails the branch.
			if (rulePattern[lm3].startsWith("+")) {
				if (rulePattern[lm3].indexOf(s.charAt(lm1),1) >= 0) {
					k3 = killLeft;
					k4 = killRight;
					if (count < 1 && lm3 >= len - killnum) {
						--k4;
					} else if (count < 1 && lm3 < leftkillnum) {
						--k3;
					}
					if (started < 1 && lm1 > 0) {
						altState(lm1-1,lm3,0,lc,rc,k3,k4,started,lm2Vect,done);
					}
					if (count > 0) {
						altState(lm1,lm3-1,0,lc,rc,
								killLeft,killRight,started,lm2Vect,done);
						if (lm3 >= len - killnum) {
							killRight++;
						} else if (lm3 < leftkillnum) {
							killLeft++;
						}
					}
					started = 1;
					count = 1;
					--lm1;
					continue;
				} else if (leftAnchor && lm3 == 0 && lm1 >= 0) {
					matched = false;
					continue;
				} else if (count > 0) {
					count = 0;
					--lm3;
					continue;
				} else if (started < 1) {
					if (lm3 >= len - killnum) {
						killRight++;
					} else if (lm3 < leftkillnum) {
						killLeft++;
					}
					--lm1;
					continue;
				} else {
				matched=false;
				continue;
				}
			}
			// ? takes at most one letter; on a match it saves the branch taking none, with the
			// zone's kill count one lower.
			if (rulePattern[lm3].startsWith("?")) {
				if ( (rulePattern[lm3].indexOf(s.charAt(lm1),1) >= 0)) {
					if (started < 1 && lm1 > 0) {
						altState(lm1-1,lm3,0,lc,rc,killLeft,killRight,started,lm2Vect,done);
					}
					k3 = killLeft;
					k4 = killRight;
					if (lm3 >= len - killnum) {
						--k4;
					} else if (lm3 < leftkillnum) {
						--k3;
					}
					altState(lm1,lm3-1,0,lc,rc,k3,k4,started,lm2Vect,done);
					started = 1;
					--lm1;
				} else {
					if (started < 1) {
						if (lm3 >= len - killnum) {
							killRight++;
						} else if (lm3 < leftkillnum) {
							killLeft++;
						}
						--lm1;
					} else if (leftAnchor && lm3 == 0 && lm1 >= 0) {
						matched = false;
					} else {
						if (lm3 >= len - killnum) {
							--killRight;
						} else if (lm3 < leftkillnum) {
							--killLeft;
						}
					}
				}
				count = 0;
				--lm3;
				continue;
			}
			// A ~ set rejects letters it lists, any other set those it lacks; a rejected letter is
			// skipped only while unstarted and not at the first letter.
			if ( (rulePattern[lm3].startsWith("~") &&
					(rulePattern[lm3].indexOf(s.charAt(lm1)) > 0))) {
				if (started < 1 && lm1 > 0) {
					--lm1;
				} else {
					matched = false;
				}
				continue;
			} else if ( (!rulePattern[lm3].startsWith("~") &&
					(rulePattern[lm3].indexOf(s.charAt(lm1)) < 0))) {
				if (started < 1 && lm1 > 0) {
					--lm1;
				} else {
					matched = false;
				}
				continue;
			} else {
				// On the first element a match ends the loop, unless a left anchor still has
				// letters to its left.
				if (lm3 == 0 && leftAnchor && lm1 > 0 && started > 0) {
		matched = false;
		continue;
				} else if (lm3 == 0 && matched && (!leftAnchor || (lm1 <= 0))) {
					break;
				}
				// Saving a state one letter further left lets an unstarted match slide along the
				// word.
				if ( (started < 1 || count > 0) && lm1 > 0) {
					altState(lm1-1,lm3,1,lc,rc,killLeft,killRight,started,lm2Vect,done);
				}
				started = 1;
				--lm3;
				lm1--;
				continue;
			}

		}
		if (matched && lm1 > 0 && leftAnchor) {
			matched = false;
		}
		// For "loved" and "+ e d -> e": killRight stays 2 and killLeft 0, so suffix is "ed", rest
		// "lov", and expansion "e" gives "love".
		if (matched) {
			if (lc >= 0) {
				s2 = s.substring(killLeft,lc);
			}
			if (rc >= 0) {
				s1 = s.substring(rc,lenS-killRight);
			}
			prefix = s.substring(0,killLeft);
			suffix = s.substring(lenS-killRight);
			String rest = s.substring(killLeft,lenS-killRight);
			for (i = 0; i < expansions.length; i++) {
				makeForm(rest,expansions[i],offset,prefix,suffix,s2,s1,r);
			}
		}
		// makeForm may have cleared or restored matched, so it is read again here.
		if (matched) {
			return r;
		} else
			return null;
	}

	/**
	 * The key leaves out cut positions, kill counts and started, so only the first state reaching
	 * a key is kept.
	 */
	private void altState(int l,int i,int count,int lc,int rc,
			int killLeft,int killRight,int started,Vector st,Hashtable done) {
		String lk1;
		lk1 = "s:" + l + ":" + i + ":" + count;
		if (l > -1 && i > -1 && done.get(lk1) == null) {
			done.put(lk1,lk1);
			int[] lSt = new int[8];
			lSt[0] = l;
			lSt[1] = i;
			lSt[2] = count;
			lSt[3] = lc;
			lSt[4] = rc;
			lSt[5] = killLeft;
			lSt[6] = killRight;
			lSt[7] = started;
			st.addElement((Object) lSt);
		}
	}


	/**
	 * Reads the expansion as parts in order: ! call, TRY, (rules) or * recursion, a > rewrite or <
	 * rebuild, a prefix before _, then a tail. p and c reach only the ! call.
	 */
	private void makeForm (String stem,String expansion, int lk3,String p,String c,
		String s2,String s1,Vector lr) {
	LiteMorphRule[] rr = null;
	String form = stem;
	String str = expansion;
	String rf = null, rs = null, rc = null;
	char vr = ' ';
	int i1 = 0;
	boolean flag = false;
	if (str.length() < 1) {
		return;
	}
	// ! names a computation in the owner; a null result marks the rule unmatched.
	if (str.charAt(0) == '!') {
		if (morph == null) {
			return;
		}
		String[] lm1a = morph.computeMorph(form,str.substring(1),lk3,p,c);
		if (lm1a == null) {
			matched = false;
		} else {
			for (int i = 0; i < lm1a.length; i++) {
				lr.addElement((Object) (lm1a[i]));
			}
		}
		return;
	}
	// TRY leaves the rule unmatched unless the recursive pass below yields a form.
	if (str.startsWith("TRY")) {

		str = str.substring(3);
		matched = false;
	}
	if (str.startsWith("(")) {
		i1 = str.indexOf(')');
		if (i1 > 0) {
			rf = str.substring(1,i1);
			str = str.substring(i1+1);
		}
	} else if (str.startsWith("*")) {
		rf = null;
		str = str.substring(1);
		flag = true;
	}
	// The spec >mode old>new/ is applied after the form is built; >*a>o/s on stem "bana" builds
	// "banas", then "bonos". Without the closing / nothing is replaced.
	if (str.startsWith(">") && str.length() > 1) {
		vr = str.charAt(1);
		i1 = str.indexOf('>',2);
		if (i1 > 0) {
			rs = str.substring(2,i1);
			int i2 = str.indexOf('/',i1+1);
			if (i2 > 0) {
				rc = str.substring(i1+1,i2);
				str = str.substring(i2+1);
			}
		} else {
			i1 = 0;
		}
	} else if (str.startsWith("<")) {
		str = str.substring(1);
		if (str.startsWith("&")) {
			str = str.substring(1);
			if (s2.length() > 0) {
				str = s2.substring(s2.length()-1) + str;
			} else {
				i1 = str.indexOf(">/");
				if (i1 >= 0 && str.substring(i1+2).indexOf("_") > 0) {
					i1 = str.indexOf("_",i1+2);
					if (i1 > 0) {
						str = str.charAt(i1-1) + str;
					}
				}
			}
		}

		if (str.endsWith(">")) {
			form = str.substring(0,str.length()-1);
			str = "";
		} else {
			i1 = str.indexOf(">/");
			if (i1 >= 0) {
				form = str.substring(0,i1);
				str = str.substring(i1+2);
			}
		}
		form = s2 + form + s1;
	}
	// Text before _ becomes a prefix: un_ed on stem "lov" gives "unloved".
	i1 = str.indexOf('_');
	if (i1 >= 0) {
		if (i1 > 0) {
			form = str.substring(0,i1) + form;
		}
		str = str.substring(i1+1);
	}
	// A leading & doubles the last letter: &ing on "hop" gives "hopping".
	if (str.startsWith("&")) {
		if (form.length() > 0) {
			form = form + form.substring(form.length()-1);
		} else if (s2.length() > 0) {
			form = s2.substring(s2.length()-1);
		}
		form = form + str.substring(1);
	} else {
		form = form + str;
	}
	if (rc != null) {
		if (form.length() >= rs.length()) {
			int b,r;
			int i2;
			r = form.length();
			int len = rs.length();
			// * replaces every occurrence left to right, > only the last, < only the first; other
			// modes change nothing.
			switch (vr) {
				case '*':
					i1 = 0;
					b = rs.length();
					while (i1 <= form.length()-b) {
						if (form.regionMatches(i1,rs,0,b)) {
							form = form.substring(0,i1) + rc +
									form.substring(i1+b);
							i1 = i1+rc.length();
						} else {
							i1++;
						}
					}
					break;
				case '>':
					i2 = form.lastIndexOf(rs);
					if (i2 >= 0) {
						form = form.substring(0,i2) + rc +
								form.substring(i2+len,r);
					}
					break;
				case '<':
					i2 = form.indexOf(rs);
					if (i2 >= 0) {
						form = form.substring(0,i2) + rc +
								form.substring(i2+len,r);
					}
					break;
				default: ;
			}
		}
	}

	// Otherwise the form goes through morphWord one level deeper, and any result restores matched.
	if (rf == null && !flag) {

		lr.addElement((Object) form);
	} else {
		Vector q = new Vector();
		morph.morphWord(form,lk3 + 1,rf,q);
		for (int i = 0; i < q.size(); i++) {
			lr.addElement(q.elementAt(i));
		}
		if (q.size() > 0) {
			matched = true;
		}
	}
		}

	public synchronized String toString()
	{
		return(name);
	}
	public static boolean debugFlag = false;
	private static void debug(String s)
		{
	}
}
