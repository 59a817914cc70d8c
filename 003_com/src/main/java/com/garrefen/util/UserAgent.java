/*
 * Classifies a browser from the request's User-Agent header into a company, a display name, a
 * version string split into major, minor and revision numbers, and a Windows variant. The
 * constructor runs the setters in a fixed order: it lowercases the header, setCompany picks the
 * company and extracts _version, setName maps the company to a name, the two version setters split
 * _version, and setOs scans for Windows tokens. A missing header leaves every string field null
 * and the numbers at 0, and the is* queries only read what these setters filled in.
 */
package com.garrefen.util;

import javax.servlet.http.HttpServletRequest;

public class UserAgent {

	public static final String code_id = "$Id: UserAgent.java,v 1.5 2008/11/05 21:58:58 devuser1 Exp $";

	private static final String IE = "Microsoft Internet Explorer";
	private static final String NS = "Netscape Navigator";
	private static final String OPERA = "Opera";
	private static final String SAFARI = "Safari";
	private static final String UNKNOWN = "unknown";
	private static final String USER_AGENT = "User-Agent";

	private static final String MICROSOFT = "Microsoft";
	private static final String NETSCAPE = "Netscape Communications";
	private static final String NETSCAPE6 = "Netscape";
	private static final String OPERA_SOFTWARE = "Opera Software";
        private static final String APPLE = "Apple";
        
	private static final String MSIE = "msie";
	private static final String OPRA = "opera";
	private static final String MOZILLA = "mozilla";
	private static final String NS6  = "netscape6";

	protected String _company;
	protected String _name;
	protected String _version;
	protected String _userAgent;
	protected String _os;

	protected int _majorVersion = 0;
	protected int _minorVersion = 0;
	protected int _revision = 0;

	private static final String OS_WIN95 = "Windows 95";
	private static final String OS_WIN98 = "Windows 98";
	private static final String OS_WINNT = "Windows NT";
	private static final String OS_WIN2K  = "Windows 2000";
	private static final String OS_WIN3x = "Windows 3.x";

	public UserAgent( HttpServletRequest request ) {
		String userAgent = request.getHeader( USER_AGENT );
		if ( userAgent != null ) {
			setUserAgent( userAgent );
			setCompany();
			setName();
			setMajorVersion();
			setMinorVersion();
			setOs();
		}
	}

	public void setUserAgent( String httpUserAgent ) {
		// Lowercasing here is what lets every substring test use lowercase literals; calling this
		// public setter alone does not recompute the other fields.
		_userAgent = httpUserAgent.toLowerCase();
	}

	public String getUserAgent() {
		return _userAgent;
	}

	/**
	 * Branch order is precedence: a header containing "msie" counts as Microsoft even if it also
	 * mentions opera, and any header containing "apple" (as in "applewebkit") counts as Apple
	 * before netscape or firefox are checked.
	 */
	private void setCompany() {
		 boolean versionParsed = false;
		if ( _userAgent.indexOf( MSIE ) > -1 ) {
			_company = MICROSOFT;
			// Skips "msie" plus one space and reads up to the next semicolon, so "mozilla/4.0
			// (compatible; msie 6.0; windows nt 5.1)" gives version "6.0".
			int msiePos = _userAgent.indexOf( MSIE ) + MSIE.length()+1;
			String str = ( msiePos <= _userAgent.length() ) ? _userAgent.substring( msiePos ) : "";
			if ( str != null ) {
				int semi = str.indexOf( ";" );
				_version = ( semi > -1 ) ? str.substring( 0, semi ) : str;
			}
			versionParsed = true;
		} else if ( _userAgent.indexOf( OPRA ) > -1 ) {
			_company = OPERA_SOFTWARE;
		} else if ( _userAgent.indexOf( NS6 ) > -1 ) {
			_company = NETSCAPE;
			// Takes everything after "netscape6/" to the end, so "... netscape6/6.2.1" gives
			// "6.2.1".
			int tmpPos = _userAgent.indexOf( NS6 ) + NS6.length()+1;
                      _version = ( tmpPos <= _userAgent.length() ) ? _userAgent.substring( tmpPos ) : "";
			versionParsed = true;
		} else if ( _userAgent.contains( "apple" ) ) {
                        _company = APPLE;
                } else if ( _userAgent.indexOf( "netscape" ) > -1 ) {
			_company = NETSCAPE;
		} else if ( _userAgent.contains( "firefox" ) ) {
			// Stores the lowercase token "mozilla", which isMozilla tests; setName has no branch
			// for it, so the name stays unknown.
			_company = MOZILLA;
		} else {
			_company = UNKNOWN;
		}
		
		// Fallback for the branches that did not parse a version: the text from the first slash to
		// the next space, so "opera/9.80 (windows nt 6.1)" gives "9.80"; with no slash the search
		// starts at index 0 and takes the first word.
		if ( !(versionParsed) ) {
			int tmpPos = _userAgent.indexOf( "/" ) + 1;
			int end = _userAgent.indexOf( " ", tmpPos );
			
			String tmpString = _userAgent.substring(tmpPos, (end > -1) ? end : _userAgent.length()).trim();
			

			if ( tmpString != null )
			{
				_version = tmpString;
			}
		}
	}

	public String getCompany() {
		return _company;
	}

	private void setName() {
		if ( MICROSOFT.equals( _company ) ) {
			_name = "Microsoft Internet Explorer";
		} else if ( NETSCAPE.equals( _company ) ) {
			_name = NS;
		} else if ( OPERA_SOFTWARE.equals( _company ) ) {
			_name = OPERA;
		} else if ( APPLE.equals( _company ) ) {
			_name = SAFARI;
		} else {
			_name = UNKNOWN;
		}
	}

	public String getName() {
		return _name;
	}

	public String getVersion() {
		return _version;
	}

	private void setMajorVersion() {
		if ( _version != null ) {
			int dot = _version.indexOf( "." );
			// The text before the first dot, so "6.0" gives 6; with no dot the whole version
			// string is parsed.
			_majorVersion = Util.atoi( _version.substring( 0, ( dot > -1 ) ? dot : _version.length() ), 0 );
		}
	}

	public int getMajorVersion() {
		return _majorVersion;
	}

	/**
	 * Minor is the text between the first and second dots and revision is the rest: "6.2.1" gives
	 * minor 2 and revision 1, "9.80" gives minor 80 and revision 0, and a version without a dot
	 * starts at index 0, so "6" gives minor 6 as well as major 6.
	 */
	private void setMinorVersion() {
		if ( _version != null ) {		
		    int index = _version.indexOf( "." ) + 1;
			int index2 = 0;
			int versionLength = _version.length();
			String s;
			
			if ((index2 = _version.indexOf(".", index )) > -1) {
			    
	    		    s = _version.substring( index, index2 ).trim();
			    _minorVersion = Util.atoi( s, 0 );
			    
			    s = _version.substring( index2+1, versionLength );
			    _revision = Util.atoi( s, 0 );
			} else {
			    s = _version.substring( index, versionLength ).trim();
			    _minorVersion = Util.atoi( s, 0 );
			    _revision = 0;
			}
		}
	}

	public int getMinorVersion() {
		return _minorVersion;
	}

	/**
	 * The tests are separate ifs, so the last match wins: "windows nt 5.0" first sets Windows NT,
	 * then Windows 2000; with no listed token _os stays null.
	 */
	private void setOs() {
		if ( _userAgent.indexOf( "win" ) > -1 ) {
			if ((_userAgent.indexOf( "windows 95" ) > -1) || (_userAgent.indexOf( "win95" ) > -1) ) {
				_os = OS_WIN95;
			}
			if ((_userAgent.indexOf( "windows 98" ) > -1) || (_userAgent.indexOf( "win98" ) > -1)) {
				_os = OS_WIN98;
		    }
			if ( (_userAgent.indexOf( "windows nt" ) > -1) || (_userAgent.indexOf( "winnt" ) > -1)) {
				_os = OS_WINNT;
			}
			if (_userAgent.indexOf( "windows nt 5.0" ) > -1) {
				_os=OS_WIN2K;
			}
		    if ((_userAgent.indexOf( "win16" ) > -1) || (_userAgent.indexOf("windows 3.")> -1)) {
				_os = OS_WIN3x;
			}
		}
	}

	public String getOs() {
		return _os;
	}
	public boolean isIE() {
		boolean isIE = false;
		if ( IE.equals( _name ) ) {
			isIE = true;
		}
		return isIE;
	}
	public boolean isNetScape() {
		boolean isNS = false;
		if ( NS.equals( _name ) ) {
			isNS = true;
		}
		return isNS;
	}
	public boolean isMozilla() {
		return MOZILLA.equals(_company);
	}
	public boolean isOpera() {
		return OPERA.equals( _name );
	}
	/**
	 * True for IE at or below major.minor: with version 6.0, isIE(6, 0) and isIE(7, 0) are true
	 * and isIE(5, 5) is false.
	 */
	public boolean isIE( int major, int minor ) {
		boolean isIEVersion = false;
		if (isIE() ) {
			if ( this._majorVersion < major ) {
				isIEVersion = true;
			} else if ( this._majorVersion == major ) {
				if (this._minorVersion <= minor) {
					isIEVersion = true;
				}
			}
		}
		return isIEVersion;
	}

	@Override
	public String toString() {
		StringBuffer s = new StringBuffer( "UserAgent Summary\n" );
		s.append( "Raw String : " );
		s.append( _userAgent );
		s.append( "\n" );
		s.append( "Agent Name: " );
		s.append( _name );
		s.append( "\n" );
		s.append( "Company: " );
		s.append( _company );
		s.append( "\n" );
		s.append( "Version String: " );
		s.append( _version );
		s.append( "\n" );
		s.append( "Major Version: " );
		s.append( _majorVersion );
		s.append( "\n" );
		s.append( "Minor Version: " );
		s.append( _minorVersion );
		s.append( "\n" );
		s.append( "Revision: " );
		s.append( _revision );
		s.append( "\n" );
		s.append( "OS: " );
		s.append( _os );
		s.append( "\n" );

		return s.toString();
	}
}
