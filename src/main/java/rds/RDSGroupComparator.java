package rds;

import java.util.Comparator;
import java.util.StringTokenizer;

/**
 * Compares two groups in a non-standard way
 */
public class RDSGroupComparator implements Comparator<Object> {

    /** Creates a new instance of RDSGroupComparator */
    public RDSGroupComparator() {
    	
    }
    
    @Override
    public int compare(Object o1, Object o2) {
        // Space, period and tab all split tokens, so tokens never contain spaces, and "1.5" splits
        // into "1" and "5".
        StringTokenizer st1 = new StringTokenizer( (String) o1, " .\t" );
        StringTokenizer st2 = new StringTokenizer( (String) o2, " .\t" );
        while ( st1.hasMoreTokens() && st2.hasMoreTokens() ) {
            String tok1 = st1.nextToken();
            String tok2 = st2.nextToken();
            if ( tok1.equalsIgnoreCase(tok2) ) {
                continue;
            }
            // Labels beginning with an open lower bound sort before any other label.
            if ( tok1.toLowerCase().startsWith("-inf-") || tok1.toLowerCase().startsWith("inf ")
            		|| tok1.equalsIgnoreCase("inf") ) {
                return -1;
            }
            if ( tok2.toLowerCase().startsWith("-inf-") || tok2.toLowerCase().startsWith("inf ")
            		|| tok2.equalsIgnoreCase("inf")) {
                return 1;
            }
            // Only the part before the first '-' is compared: "10-20" compares as "10".
            tok1 = ( tok1.indexOf( '-' ) != -1 ) ? tok1.substring( 0, tok1.indexOf('-') ) : tok1;
            tok1 = ( tok1.indexOf( ' ' ) != -1 ) ? tok1.substring( 0, tok1.indexOf(' ') ) : tok1;
            tok2 = ( tok2.indexOf( '-' ) != -1 ) ? tok2.substring( 0, tok2.indexOf('-') ) : tok2;
            tok2 = ( tok2.indexOf( ' ' ) != -1 ) ? tok2.substring( 0, tok2.indexOf(' ') ) : tok2;
            if ( tok1.equalsIgnoreCase(tok2) ) {
                continue;
            }
            double dTok1;
            double dTok2;
            // Ensure that the tokens are double values, not string values,
            // Otherwise use other comparator
            try {
                dTok1 = Double.parseDouble(tok1);
                dTok2 = Double.parseDouble(tok2);
                return Double.compare(dTok1, dTok2);
            } catch (NumberFormatException e) {
            	return String.CASE_INSENSITIVE_ORDER.compare(tok1, tok2);
            }
        }
        // Reached when one label runs out of tokens or all compared tokens are equal.
        return o1.toString().compareToIgnoreCase( o2.toString() );
    }

	@Override
	public boolean equals(Object obj) {
		if ( obj instanceof Comparator ) {
			return super.equals( obj );
		}
		else 
			return false;
	}

}
