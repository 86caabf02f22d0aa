package rds;

import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * Compares two groups in a non-standard way
 */
public class RDSGroupComparator implements Comparator<Object> {

    private static final Pattern TOKEN_SEPARATORS = Pattern.compile("([ \t]|(?<!\\d)\\.|\\.(?!\\d))+");

    /** Creates a new instance of RDSGroupComparator */
    public RDSGroupComparator() {
    	
    }
    
    @Override
    public int compare(Object o1, Object o2) {
        // Space and tab split tokens, and so does a period that is not a decimal point between
        // two digits: "Group 9.f" splits into "Group", "9" and "f", while "1.5" stays one token.
        String[] st1 = TOKEN_SEPARATORS.split((String) o1);
        String[] st2 = TOKEN_SEPARATORS.split((String) o2);
        for ( int t = 0; t < st1.length && t < st2.length; t++ ) {
            String tok1 = st1[t];
            String tok2 = st2[t];
            if ( tok1.equalsIgnoreCase(tok2) ) {
                continue;
            }
            // Labels beginning with an open lower bound sort before any other label; two such
            // labels go on to the comparisons below.
            boolean open1 = tok1.toLowerCase().startsWith("-inf-") || tok1.toLowerCase().startsWith("inf ")
            		|| tok1.equalsIgnoreCase("inf");
            boolean open2 = tok2.toLowerCase().startsWith("-inf-") || tok2.toLowerCase().startsWith("inf ")
            		|| tok2.equalsIgnoreCase("inf");
            if ( open1 && !open2 ) {
                return -1;
            }
            if ( open2 && !open1 ) {
                return 1;
            }
            // Only the part before the first '-' after the sign is compared: "10-20" compares as
            // "10" and "-3" as "-3".
            tok1 = ( tok1.indexOf( '-', 1 ) != -1 ) ? tok1.substring( 0, tok1.indexOf('-', 1) ) : tok1;
            tok1 = ( tok1.indexOf( ' ' ) != -1 ) ? tok1.substring( 0, tok1.indexOf(' ') ) : tok1;
            tok2 = ( tok2.indexOf( '-', 1 ) != -1 ) ? tok2.substring( 0, tok2.indexOf('-', 1) ) : tok2;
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
