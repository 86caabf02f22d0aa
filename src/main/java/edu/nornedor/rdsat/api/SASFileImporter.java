/*
 * Reads a SAS XPORT transport file from a byte stream and hands back its column names and its rows
 * as lists of strings. The constructor consumes the header records in file order: library header,
 * two real headers, member and descriptor headers, two member data records, namestr header, one
 * namestr record per variable, blank padding and the observation header. Each nested record type's
 * static read consumes a fixed number of bytes and throws when fixed text does not match. The
 * namestr list drives both readHeader and row reading, giving each column its name, type, byte
 * width and number format. After construction, readNext is called repeatedly; each call takes one
 * observation from the same stream through readRow until it returns null, and close releases the
 * stream.
 */
package edu.nornedor.rdsat.api;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Class for loading SAS files from XPORT transport format into CSV
 */
public class SASFileImporter extends AbsFileImporter {

    /**
     * The one stream every read uses; headers and rows consume it strictly in sequence, so each
     * read depends on the position the previous one left.
     */
    private DataInputStream in;
    
    /**
     * TimeStamp Parser, one per thread since a SimpleDateFormat is not thread-safe; the month
     * abbreviations are English whatever the default locale
     */
    public final static ThreadLocal<SimpleDateFormat> SAS_TS_FMT = ThreadLocal.withInitial(() -> new SimpleDateFormat("ddMMMyy:HH:mm:ss", Locale.ENGLISH));
    
    private final LibraryHeader hdrLibrary;
    private final FirstRealHeader hdrFirstRealRecord;
    private final SecondRealHeader hdrSecondRealRecord;
    private final MemberHeader hdrMemberHeader;
    private final MemberHeaderData hdrMemberHeaderData;
    private final MemberHeaderData2 hdrMemberHeaderData2;
    private final NamestrHeader hdrNamestrHeader;
    /**
     * One entry per variable in file order; index i here is index i of every row built by readRow
     * and readNext.
     */
    private final List<NamestrRecord> namestrs = new ArrayList<NamestrRecord>();
    private final ObservationHeader hdrObservationHeader;
    
    /**
     * Reads every header up to the observation header, so the stream sits on the first observation
     * byte when the constructor returns; any malformed record aborts construction with an
     * exception.
     */
    public SASFileImporter(InputStream source) throws IOException {
        in = new DataInputStream(new BufferedInputStream(source));
        
        try {
            hdrLibrary = LibraryHeader.read(in);
            hdrFirstRealRecord = FirstRealHeader.read(in);
            hdrSecondRealRecord = SecondRealHeader.read(in);
            hdrMemberHeader = MemberHeader.read(in);
            hdrMemberHeaderData = MemberHeaderData.read(in);
            hdrMemberHeaderData2 = MemberHeaderData2.read(in);
            hdrNamestrHeader = NamestrHeader.read(in);
            // getVarsCount reads hdrNamestrHeader, so this loop must run after that field is
            // assigned.
            for (int i = 0; i < this.getVarsCount(); i++) {
                namestrs.add(NamestrRecord.read(in, hdrMemberHeader));
            }
        } catch(ParseException pe) {
            // ParseException can only come from the timestamp parses in FirstRealHeader,
            // SecondRealHeader, MemberHeaderData and MemberHeaderData2.
            throw new RdsatIOException(Messages.PARSE_EXCEPTION,pe);
        }
        
        // namestr records are padded with blanks up to a multiple of 80 bytes
        int totalBytesRead = hdrMemberHeader.descriptorLength * this.getVarsCount();
        // For example, 3 variables of 140 bytes make 420 bytes; 420 % 80 = 20, so 60 padding bytes
        // follow. The outer % 80 turns an exact multiple into 0 instead of 80.
        int padding = (80 - (totalBytesRead % 80)) % 80;
        if (padding > 0) {
            String paddingText = readChars(in, padding);
            // readChars trims, so a padding run that is only blanks comes back empty; anything
            // else is rejected.
            if (!"".equals(paddingText)) {
                throw new RdsatIOException(Messages.PARSE_EXCEPTION,new IOException("Padding after namestr records not aligned!"));
            }
        }
        hdrObservationHeader = ObservationHeader.read(in);
        
    }

    /**
     * Reads one observation: each column consumes nlng bytes in namestr order. An EOFException
     * anywhere returns null, including partway through a row, in which case the values already
     * read are dropped. The observations end with blanks up to a multiple of 80 bytes: when only
     * blanks are left before the end of the file, that padding is no row and null is returned.
     */
    protected Object[] readRow() throws IOException {
        // The mark lets the 80 bytes peeked below be pushed back by reset; the read limit of 80
        // covers exactly that peek.
        in.mark(80);
        byte[] rest = new byte[80];
        // readNBytes stops short only at end of stream, so restLength < 80 means fewer than 80
        // bytes remain. For example, with 24-byte rows and 11 rows padded to 320 bytes, 80 bytes
        // remain before row 11 so it is read, and after it 56 blanks remain, so null is returned.
        int restLength = in.readNBytes(rest, 0, 80);
        if (restLength < 80 && new String(rest, 0, restLength, "ISO-8859-1").replace(" ", "").isEmpty()) {
            return null;
        }
        // Rewinds to the mark so the row is read from its first byte.
        in.reset();
        try {
            Object row[] = new Object[namestrs.size()];
            for (int i = 0; i < namestrs.size(); i++) {
                NamestrRecord namestr = namestrs.get(i);
                // ntype 1 is numeric; any other type is read as character data of nlng bytes.
                if (namestr.ntype == 1) {
                    // IBM float
                    if (namestr.nlng == 8) {
                        row[i] = readIbmFloat(in);
                    } else {
                        // Only 8-byte numerics are handled; this exception is not an EOFException,
                        // so it reaches the caller.
                        throw new RdsatIOException(Messages.PARSE_EXCEPTION,new IOException(String.format("NameStr length '%d' unexpected for type 'IBM FLOAT'!", namestr.nlng)));
                    }
                } else {
                    // Character data
                    row[i] = readChars(in, namestr.nlng);
                }
            }
            return row;
        } catch (EOFException eofe) {
            // readFully and readLong throw EOFException when the stream ends before a value is
            // complete.
            return null;
        }
    }

    /**
     * The variable count parsed from the namestr header text.
     */
    private int getVarsCount() {
        return hdrNamestrHeader.count;
    }

    @Override
    public List<String> readHeader() throws IOException {
        // Builds a new list on each call from the trimmed names, without touching the stream, so
        // it can be called at any time after construction.
        List<String> _ret = new ArrayList<String>();
        for(NamestrRecord nr: this.namestrs){
            _ret.add(nr.nname); 
        }
        return _ret;
    }

    @Override
    public List<String> readNext() throws IOException {
        // A null row marks the end of the data, and the caller gets null as well.
        Object[] row = readRow();
        if(row == null) {
            return null;
        }else{
            List<String> _ret = new ArrayList<String>();
            for(int i=0;i<namestrs.size();i++){
                NamestrRecord nr = namestrs.get(i);
                Object value = row[i];
                // Only missing numerics give null, because readChars never returns null; they
                // become empty strings.
                if(value == null){
                    _ret.add("");
                }else{
                    // format numeric values
                    if(nr.ntype == 1){
                        // Each column uses its own format built from its nifd in
                        // NamestrRecord.read.
                        _ret.add(nr.numberFormat.format(value));
                    }else{
                        _ret.add((String)value);
                    }
                }
            }
            return _ret;
        }
    }
    
    @Override
    public void close() throws IOException {
        // Closing the DataInputStream also closes the buffered stream and the source it wraps.
        in.close();
    }

    //************** UTIL FUNCTIONS **********************
    
    private static String readChars(DataInput in, int length) throws IOException{
        // readFully throws EOFException if the stream ends before length bytes. ISO-8859-1 maps
        // each byte to one char, then trim drops leading and trailing chars up to the space, so an
        // all-blank field becomes "".
        byte buffer[] = new byte[length];
        in.readFully(buffer);
        return new String(buffer, "ISO-8859-1").trim();
    }
    
    /**
     * The byte is signed, so values above 127 come back negative.
     */
    private static short readByte(DataInput in) throws IOException{
        return in.readByte();
    }
    
    /**
     * Two bytes, big-endian and signed, as DataInput defines.
     */
    private static short readShort(DataInput in) throws IOException{
        return in.readShort();
    }
    
    /**
     * Four bytes, big-endian and signed.
     */
    private static int readInt(DataInput in) throws IOException{
        return in.readInt();
    }  
    
    /**
     * Eight bytes, big-endian; readIbmFloat takes its bits from this.
     */
    private static long readLong(DataInput in) throws IOException{
        return in.readLong();
    }
    
    // converts an 8 byte IBM hexadecimal floating point number; a missing value ('.', '_' or
    // 'A'-'Z' followed by seven zero bytes) gives null
    private static Double readIbmFloat(DataInput in) throws IOException{
        long value = readLong(in);
        long first = value >>> 56;
        // value << 8 is zero only when the low seven bytes are zero; for example
        // 0x2E00000000000000 (a '.' byte) gives null. A true zero, 0x0000000000000000, has first
        // byte 0 and falls through to give 0.0.
        if ((value << 8) == 0 && (first == '.' || first == '_' || (first >= 'A' && first <= 'Z'))) {
            return null;
        }
        // Bit 63 holds the sign.
        long sign = (value >>> 63) == 1 ? -1 : 1;
        // Bits 56 to 62 hold a base-16 exponent biased by 64; the extra -14 is needed because the
        // 14 hex-digit fraction is used as an integer rather than as a value below 1.
        long exp = ((value >>> 56) & 0x7f) - 0x40 - 6 - 8;
        long frac = value & 0x00ffffffffffffffL;
        // For example, 0x4110000000000000 gives exp = 0x41 - 64 - 14 = -13 and frac = 16^13, so
        // the result is 1.0. A double keeps 53 bits, so low fraction bits of the 56 can be
        // rounded.
        return (double)sign * frac * Math.pow(16.0, exp);
    }
    
    //************** RECORD TYPES **********************



    /**
     * Class representing the library header record
     */
    public static class LibraryHeader {

        private static final String HEADER_0 = "HEADER RECORD*******LIBRARY HEADER RECORD!!!!!!!000000000000000000000000000000";
        String header;
        
        /**
         * Read the library header from the stream
         * @param in
         * @return the library header
         * @throws IOException
         */
        public static LibraryHeader read(DataInput in) throws IOException{
            LibraryHeader lh = new LibraryHeader();
            // Compared after trimming, so the record must match the constant exactly apart from
            // leading and trailing blanks.
            lh.header =  readChars(in, 80);
            if(!HEADER_0.equals(lh.header)){
                throw new RdsatIOException(Messages.PARSE_EXCEPTION,new IOException("Main Header is not valid: " + lh.header));
            }
            return lh;
        }

        @Override
        public String toString() {
            return "LibraryHeader [header=" + header + "]";
        }
    }
    
    /**
     * Class representing the second library header record
     */
    public static class FirstRealHeader {
        String sas_symbol[];
        String saslib;
        String sasver;
        String sas_os;
        String blanks;
        Date sas_create;
        
        
        /**
         * Read the first real header from the stream
         * @param in
         * @return the first real header
         * @throws IOException
         * @throws ParseException
         */
        public static FirstRealHeader read(DataInput in) throws IOException, ParseException{
            // The record is 80 bytes: five 8-byte fields, 24 blanks and a 16-character timestamp.
            FirstRealHeader fh = new FirstRealHeader();
            fh.sas_symbol = new String[2];
            fh.sas_symbol[0] = readChars(in, 8); // 8 
            fh.sas_symbol[1] = readChars(in, 8); // 8 = 16
            fh.saslib = readChars(in, 8); // 8 = 24
            fh.sasver = readChars(in, 8); // 8 = 32
            fh.sas_os = readChars(in, 8); // 8 = 40
            fh.blanks = readChars(in, 24);
            // The timestamp is parsed before the symbol checks, so a record that is not a SAS
            // header can fail here with a ParseException first.
            fh.sas_create = SAS_TS_FMT.get().parse(readChars(in, 16));
            if(!("SAS".equals(fh.sas_symbol[0]) && "SAS".equals(fh.sas_symbol[1]) && "SASLIB".equals(fh.saslib))){
                throw new RdsatIOException(Messages.PARSE_EXCEPTION,new IOException("Invalid SAS first header."));
            }
            // The 24-byte blank field must be entirely blank for the trimmed value to be empty.
            if(!("".equals(fh.blanks))){
                throw new RdsatIOException(Messages.PARSE_EXCEPTION,new IOException("Unexpected data in first header."));            }
            return fh;
        }

        @Override
        public String toString() {
            return "FirstHeader [blanks=" + blanks + ", sas_create="
                    + sas_create + ", sas_os=" + sas_os + ", sas_symbol="
                    + Arrays.toString(sas_symbol) + ", saslib=" + saslib
                    + ", sasver=" + sasver + "]";
        }
    }
    
    /**
     * Class representing the second real header record
     */
    public static class SecondRealHeader {
        Date date;
        
        /**
         * Read the second real header from the stream
         * @param in
         * @return the second real header
         * @throws IOException
         * @throws ParseException
         */
        public static SecondRealHeader read(DataInput in) throws IOException, ParseException{
            SecondRealHeader sh = new SecondRealHeader();
            // SimpleDateFormat.parse(String) reads only the leading timestamp and ignores the rest
            // of the trimmed 80 bytes; text that does not start with a timestamp throws
            // ParseException.
            sh.date = SAS_TS_FMT.get().parse(readChars(in, 80));
            return sh;
        }

        @Override
        public String toString() {
            return "SecondHeader [date=" + date + "]";
        }
    }
    
    /**
     * Class representing the member header record
     */
    public static class MemberHeader {

        private static final String MBRHDR_A = "HEADER RECORD*******MEMBER  HEADER RECORD!!!!!!!000000000000000001600000000140";
        private static final String MBRHDR_B = "HEADER RECORD*******MEMBER  HEADER RECORD!!!!!!!000000000000000001600000000136";
        private static final String DESCRIPTOR = "HEADER RECORD*******DSCRPTR HEADER RECORD!!!!!!!000000000000000000000000000000";

        int descriptorLength;
        String memberHeader;
        String descriptorHeader;
        
        /**
         * Read the member header from the stream
         * @param in Data input stream
         * @return the member header
         * @throws IOException
         */
        public static MemberHeader read(DataInput in) throws IOException{
            // Both 80-byte records are read before either is checked, so the stream advances 160
            // bytes.
            MemberHeader mh = new MemberHeader();
            mh.memberHeader = readChars(in, 80);
            mh.descriptorHeader = readChars(in, 80);
            // The two accepted header texts differ only in their trailing digits, which select a
            // namestr length of 140 or 136; that length later sizes each NamestrRecord and the
            // padding after them.
            if(MBRHDR_A.equals(mh.memberHeader)){
                mh.descriptorLength = 140;
            }else if(MBRHDR_B.equals(mh.memberHeader)){
                mh.descriptorLength = 136;
            }else{
                throw new RdsatIOException(Messages.PARSE_EXCEPTION,new IOException("Member Header is not valid: " + mh.memberHeader));
            }
            if(!DESCRIPTOR.equals(mh.descriptorHeader)){
                throw new RdsatIOException(Messages.PARSE_EXCEPTION,new IOException("Member Descriptor Header is not valid: " + mh.descriptorHeader));
            }
            return mh;
        }

        @Override
        public String toString() {
            return "MemberHeader [descriptorLength=" + descriptorLength
                    + ", memberHeader=" + memberHeader + "]";
        }
    }
    
    /**
     * Class representing the member header data record
     */
    public static class MemberHeaderData {
        String sas_symbol;
        String sas_dsname;
        String sasdata;
        String sasver;
        String sas_osname;
        String blanks;
        Date sas_create;
        public static final String SAS_HDR = "SAS";
        public static final String SASDATA_HDR = "SASDATA";
        
        /**
         * Read member header data
         * @param in input stream
         * @return meta data
         * @throws IOException
         * @throws ParseException
         */
        public static MemberHeaderData read(DataInput in) throws IOException, ParseException{
            // Same 80-byte layout as FirstRealHeader; only sas_symbol, sasdata and blanks are
            // checked.
            MemberHeaderData mhd = new MemberHeaderData();
            mhd.sas_symbol = readChars(in, 8);
            mhd.sas_dsname = readChars(in, 8);
            mhd.sasdata = readChars(in, 8);
            mhd.sasver = readChars(in, 8);
            mhd.sas_osname = readChars(in, 8);
            mhd.blanks = readChars(in, 24);
            mhd.sas_create = SAS_TS_FMT.get().parse(readChars(in, 16));
            if(!SAS_HDR.equals(mhd.sas_symbol)){
                throw new RdsatIOException(Messages.PARSE_EXCEPTION,new IOException("Member Header Data 'sas_symbol' invalid: " + mhd.sas_symbol));
            }
            if(!SASDATA_HDR.equals(mhd.sasdata)){
                throw new RdsatIOException(Messages.PARSE_EXCEPTION,new IOException("Member Header Data 'sasdata' invalid: " + mhd.sasdata));
            }
            if(!("".equals(mhd.blanks))){
                throw new RdsatIOException(Messages.PARSE_EXCEPTION,new IOException("Unexpected chars in member header data"));            
            }
            return mhd;
        }

        @Override
        public String toString() {
            return "MemberHeaderData [blanks=" + blanks + ", sas_create="
                    + sas_create + ", sas_dsname=" + sas_dsname
                    + ", sas_osname=" + sas_osname + ", sas_symbol="
                    + sas_symbol + ", sasdata=" + sasdata + ", sasver="
                    + sasver + "]";
        }
    }
    
    /**
     * Class representing the second member header data record
     */
    public static class MemberHeaderData2 {
        Date date;
        String padding;
        String dslabel;
        String dstype;
        
        /**
         * Read member header data
         * @param in data input stream
         * @return meta data record
         * @throws IOException
         * @throws ParseException
         */
        public static MemberHeaderData2 read(DataInput in) throws IOException, ParseException{
            // 16 + 16 + 40 + 8 = 80 bytes; only the timestamp is validated, through parse.
            MemberHeaderData2 mshd = new MemberHeaderData2();
            mshd.date = SAS_TS_FMT.get().parse(readChars(in, 16));
            mshd.padding = readChars(in, 16);
            mshd.dslabel = readChars(in, 40);
            mshd.dstype = readChars(in, 8);
            return mshd;
        }

        @Override
        public String toString() {
            return "MemberHeaderData2 [date=" + date + ", dslabel=" + dslabel
                    + ", dstype=" + dstype + ", padding=" + padding + "]";
        }
    }
    
    /**
     * Class representing the namestring header record
     */
    public static class NamestrHeader {
        public static final String HEADER_PFX = "HEADER RECORD*******NAMESTR HEADER RECORD!!!!!!!000000";
        public static final String HEADER_SFX = "00000000000000000000";
        String prefix;
        String suffix;
        int count;
        
        /**
         * Read the namestring header from the stream
         * @param in
         * @return the namestring header
         * @throws IOException
         */
        public static NamestrHeader read(DataInput in)  throws IOException{
            NamestrHeader nstr = new NamestrHeader();
            // The prefix is 54 characters, then a 4-digit count and 22 more characters, for 80
            // bytes in total.
            nstr.prefix = readChars(in, HEADER_PFX.length());
            // For example, "0003" gives 3; a field with non-digits throws NumberFormatException.
            nstr.count = Integer.parseInt(readChars(in, 4));
            // The 22 bytes must trim to exactly 20 zeros, so the two extra bytes have to be blanks
            // at either end.
            nstr.suffix = readChars(in, HEADER_SFX.length() + 2);
            if(!HEADER_PFX.equals(nstr.prefix)){
                throw new RdsatIOException(Messages.PARSE_EXCEPTION,new IOException("Invalid Namestring header prefix: " + nstr.prefix));
            }
            if(!HEADER_SFX.equals(nstr.suffix)){
                throw new RdsatIOException(Messages.PARSE_EXCEPTION,new IOException("Invalid Namestring header suffix: " + nstr.suffix));
            }
            return nstr;
        }

        @Override
        public String toString() {
            return "NamestrHeader [count=" + count + ", prefix=" + prefix
                    + ", suffix=" + suffix + "]";
        }
    }
    
    /**
     * Class representing the namestring individual data
     */
    public static class NamestrRecord {
        /**
         * ntype 1 marks a numeric column; nlng is the column's byte width in each observation,
         * nname its header name and nifd its decimal count for formatting.
         */
        short ntype;
        short nhfun;
        short nlng;
        short nvar0;
        String nname;
        String nlabel;
        String nform;
        short nfl;
        short nfd;
        short nfj;
        String nfill;
        String niform;
        short nifl;
        short nifd;
        long npos;
        String rest;
        public NumberFormat numberFormat;
        
        /**
         * The fixed fields take 88 bytes; rest brings the record up to
         * descriptor.descriptorLength, so the next record starts in step.
         */
        public static NamestrRecord read(DataInput in, MemberHeader descriptor)  throws IOException{
            NamestrRecord nsRec = new NamestrRecord();
            short padding = readByte(in); // a space
            if(padding != ' '){
            }
            // Of the two bytes read here, only the second is kept as ntype.
            nsRec.ntype = readByte(in);
            nsRec.nhfun = readShort(in);
            nsRec.nlng = readShort(in);
            nsRec.nvar0 = readShort(in);
            nsRec.nname = readChars(in, 8);
            nsRec.nlabel = readChars(in, 40);
            nsRec.nform = readChars(in, 8);
            nsRec.nfl = readShort(in);
            nsRec.nfd = readShort(in);
            nsRec.nfj = readShort(in);
            nsRec.nfill = readChars(in, 2);
            nsRec.niform = readChars(in, 8);
            nsRec.nifl = readShort(in);
            nsRec.nifd = readShort(in);
            nsRec.npos = readInt(in);
            // 88 + 48 = 136 and 88 + 52 = 140.
            if(descriptor.descriptorLength == 136){
                nsRec.rest = readChars(in, 48);
            }else if(descriptor.descriptorLength == 140){
                nsRec.rest = readChars(in, 52);
            }else{
                throw new RdsatIOException(Messages.PARSE_EXCEPTION,new IOException("Unsupported descriptor length: " + descriptor.descriptorLength));
            }
            // Every numeric value in this column is printed with exactly nifd fraction digits and
            // no grouping. For example, 1234.5 with nifd = 2 becomes "1234.50". With no informat
            // decimals (nifd = 0) the value keeps the fraction digits it has, so 30.5 stays "30.5"
            // and 22 stays "22". The decimal separator is always a point.
            nsRec.numberFormat = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
            // 340 is the highest fraction digit count DecimalFormat applies to a double, so nifd =
            // 0 sets no practical cap. DecimalFormat rounds half-even by default: with nifd = 1,
            // 2.25 becomes "2.2".
            nsRec.numberFormat.setMaximumFractionDigits(nsRec.nifd > 0 ? nsRec.nifd : 340);
            nsRec.numberFormat.setMinimumFractionDigits(nsRec.nifd);
            nsRec.numberFormat.setGroupingUsed(false);
            return nsRec;
        }

        @Override
        public String toString() {
            return "NamestrRecord [nfd=" + nfd + ", nfill=" + nfill + ", nfj="
                    + nfj + ", nfl=" + nfl + ", nform=" + nform + ", nhfun="
                    + nhfun + ", nifd=" + nifd + ", nifl=" + nifl + ", niform="
                    + niform + ", nlabel=" + nlabel + ", nlng=" + nlng
                    + ", nname=" + nname + ", npos=" + npos + ", ntype="
                    + ntype + ", nvar0=" + nvar0 + ", rest=" + rest + "]";
        }
    }

    /**
     * Class representing the observation header record
     */
    public static class ObservationHeader {
        public static final String HEADER = "HEADER RECORD*******OBS     HEADER RECORD!!!!!!!000000000000000000000000000000";
        String header;
        
        /**
         * Read the observation header from the stream
         * @param in
         * @return the observation header
         * @throws IOException
         */
        public static ObservationHeader read(DataInput in)  throws IOException{
            ObservationHeader oh = new ObservationHeader();
            // Like the library header, the trimmed 80 bytes must equal the constant.
            oh.header = readChars(in, 80);
            if(!HEADER.equals(oh.header)){
                throw new RdsatIOException(Messages.PARSE_EXCEPTION,new IOException("Invalid Observation header: " + oh.header));
            }
            return oh;
        }

        @Override
        public String toString() {
            return "ObservationHeader [header=" + header + "]";
        }
    }

    /**
     * The header objects parsed in the constructor.
     */
    public LibraryHeader getHdrLibrary() {
        return hdrLibrary;
    }

    public FirstRealHeader getHdrFirstRealRecord() {
        return hdrFirstRealRecord;
    }

    public SecondRealHeader getHdrSecondRealRecord() {
        return hdrSecondRealRecord;
    }

    public MemberHeader getHdrMemberHeader() {
        return hdrMemberHeader;
    }

    public MemberHeaderData getHdrMemberHeaderData() {
        return hdrMemberHeaderData;
    }

    public MemberHeaderData2 getHdrMemberHeaderData2() {
        return hdrMemberHeaderData2;
    }

    public NamestrHeader getHdrNamestrHeader() {
        return hdrNamestrHeader;
    }

    /**
     * Returns the list itself rather than a copy, so changing it changes the columns readHeader,
     * readRow and readNext walk.
     */
    public List<NamestrRecord> getNamestrs() {
        return namestrs;
    }

    public ObservationHeader getHdrObservationHeader() {
        return hdrObservationHeader;
    }
 
    
}
