/*
 * Holds shared static settings for scaling and screen size, plus a reversible in-place byte
 * transform for buffers. encrypt and decrypt both go through addTableBytes, which walks the buffer
 * and shifts each byte by a table entry picked from a running sum of the key bytes. encrypt adds
 * the entry and decrypt subtracts it, so decrypting the same length with the same cipherKey undoes
 * encrypting. The key position counts from the first transformed byte, not from the start of the
 * array. scale and unscale multiply and divide by the shared scale field, and unscale records an
 * inexact division in errorFlag.
 */
package velnerel.game.ToyZ_Google;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public final class Crypt {
    /**
     * Names of the seven level data files, indexed from 0.
     */
    static final String[] levelFiles = new String[]{
            "TZ1.chi", "TZ2.chi", "TZ3.chi", "TZ4.chi", "TZ5.chi", "TZ6.chi", "TZ7.chi"
    };
    /**
     * Factor for scale() and divisor for unscale(). It must be set to a nonzero value before
     * unscale runs, because at its initial 0 the n % scale test throws ArithmeticException.
     */
    public static int scale = 0;
    /**
     * unscale only ever sets this to 1 and never back to 0, so it tells whether any inexact
     * unscale has happened.
     */
    public static int errorFlag = 0;
    public static int mode = 0;
    public static int state = 0;
    public static int deltaOffset = 0;
    public static int screenWidth = 480;
    public static int screenHeight = 360;

    /**
     * 256 int entries indexed by a value in 0..255. Because addTableBytes casts the sum back to
     * byte, only the low 8 bits of the chosen entry affect the result.
     */
    static int[] crcTable;
    /**
     * Its bytes drive the index into crcTable and are read again on every addTableBytes call, so
     * changing it between encrypt and decrypt stops the round trip from matching.
     */
    public static String cipherKey;

    static {
        // Entry 0 is never assigned, so it keeps Java's default of 0, and a byte whose running key
        // sum has a low byte of 0 passes through unchanged.
        int[] crc = new int[256];
        crc[1] = 1996959894;
        crc[2] = -301047508;
        crc[3] = -1727442502;
        crc[4] = 124634137;
        crc[5] = 1886057615;
        crc[6] = -379345611;
        crc[7] = -1637575261;
        crc[8] = 249268274;
        crc[9] = 2044508324;
        crc[0xa] = -522852066;
        crc[0xb] = -1747789432;
        crc[0xc] = 162941995;
        crc[0xd] = 2125561021;
        crc[0xe] = -407360249;
        crc[0xf] = -1866523247;
        crc[0x10] = 498536548;
        crc[0x11] = 1789927666;
        crc[0x12] = -205950648;
        crc[0x13] = -2067906082;
        crc[0x14] = 450548861;
        crc[0x15] = 1843258603;
        crc[0x16] = -187386543;
        crc[0x17] = -2083289657;
        crc[0x18] = 325883990;
        crc[0x19] = 1684777152;
        crc[0x1a] = -43845254;
        crc[0x1b] = -1973040660;
        crc[0x1c] = 335633487;
        crc[0x1d] = 1661365465;
        crc[0x1e] = -99664541;
        crc[0x1f] = -1928851979;
        crc[0x20] = 997073096;
        crc[0x21] = 1281953886;
        crc[0x22] = -715111964;
        crc[0x23] = -1570279054;
        crc[0x24] = 1006888145;
        crc[0x25] = 1258607687;
        crc[0x26] = -770865667;
        crc[0x27] = -1526024853;
        crc[0x28] = 901097722;
        crc[0x29] = 1119000684;
        crc[0x2a] = -608450090;
        crc[0x2b] = -1396901568;
        crc[0x2c] = 853044451;
        crc[0x2d] = 1172266101;
        crc[0x2e] = -589951537;
        crc[0x2f] = -1412350631;
        crc[0x30] = 651767980;
        crc[0x31] = 1373503546;
        crc[0x32] = -925412992;
        crc[0x33] = -1076862698;
        crc[0x34] = 565507253;
        crc[0x35] = 1454621731;
        crc[0x36] = -809855591;
        crc[0x37] = -1195530993;
        crc[0x38] = 671266974;
        crc[0x39] = 1594198024;
        crc[0x3a] = -972236366;
        crc[0x3b] = -1324619484;
        crc[0x3c] = 795835527;
        crc[0x3d] = 1483230225;
        crc[0x3e] = -1050600021;
        crc[0x3f] = -1234817731;
        crc[0x40] = 1994146192;
        crc[0x41] = 31158534;
        crc[0x42] = -1731059524;
        crc[0x43] = -271249366;
        crc[0x44] = 1907459465;
        crc[0x45] = 112637215;
        crc[0x46] = -1614814043;
        crc[0x47] = -390540237;
        crc[0x48] = 2013776290;
        crc[0x49] = 251722036;
        crc[0x4a] = -1777751922;
        crc[0x4b] = -519137256;
        crc[0x4c] = 2137656763;
        crc[0x4d] = 141376813;
        crc[0x4e] = -1855689577;
        crc[0x4f] = -429695999;
        crc[0x50] = 1802195444;
        crc[0x51] = 476864866;
        crc[0x52] = -2056965928;
        crc[0x53] = -228458418;
        crc[0x54] = 1812370925;
        crc[0x55] = 453092731;
        crc[0x56] = -2113342271;
        crc[0x57] = -183516073;
        crc[0x58] = 1706088902;
        crc[0x59] = 314042704;
        crc[0x5a] = -1950435094;
        crc[0x5b] = -54949764;
        crc[0x5c] = 1658658271;
        crc[0x5d] = 366619977;
        crc[0x5e] = -1932296973;
        crc[0x5f] = -69972891;
        crc[0x60] = 1303535960;
        crc[0x61] = 984961486;
        crc[0x62] = -1547960204;
        crc[0x63] = -725929758;
        crc[0x64] = 1256170817;
        crc[0x65] = 1037604311;
        crc[0x66] = -1529756563;
        crc[0x67] = -740887301;
        crc[0x68] = 1131014506;
        crc[0x69] = 879679996;
        crc[0x6a] = -1385723834;
        crc[0x6b] = -631195440;
        crc[0x6c] = 1141124467;
        crc[0x6d] = 855842277;
        crc[0x6e] = -1442165665;
        crc[0x6f] = -586318647;
        crc[0x70] = 1342533948;
        crc[0x71] = 654459306;
        crc[0x72] = -1106571248;
        crc[0x73] = -921952122;
        crc[0x74] = 1466479909;
        crc[0x75] = 544179635;
        crc[0x76] = -1184443383;
        crc[0x77] = -832445281;
        crc[0x78] = 1591671054;
        crc[0x79] = 702138776;
        crc[0x7a] = -1328506846;
        crc[0x7b] = -942167884;
        crc[0x7c] = 1504918807;
        crc[0x7d] = 783551873;
        crc[0x7e] = -1212326853;
        crc[0x7f] = -1061524307;
        crc[0x80] = -306674912;
        crc[0x81] = -1698712650;
        crc[0x82] = 62317068;
        crc[0x83] = 1957810842;
        crc[0x84] = -355121351;
        crc[0x85] = -1647151185;
        crc[0x86] = 81470997;
        crc[0x87] = 1943803523;
        crc[0x88] = -480048366;
        crc[0x89] = -1805370492;
        crc[0x8a] = 225274430;
        crc[0x8b] = 2053790376;
        crc[0x8c] = -468791541;
        crc[0x8d] = -1828061283;
        crc[0x8e] = 167816743;
        crc[0x8f] = 2097651377;
        crc[0x90] = -267414716;
        crc[0x91] = -2029476910;
        crc[0x92] = 503444072;
        crc[0x93] = 1762050814;
        crc[0x94] = -144550051;
        crc[0x95] = -2140837941;
        crc[0x96] = 426522225;
        crc[0x97] = 1852507879;
        crc[0x98] = -19653770;
        crc[0x99] = -1982649376;
        crc[0x9a] = 282753626;
        crc[0x9b] = 1742555852;
        crc[0x9c] = -105259153;
        crc[0x9d] = -1900089351;
        crc[0x9e] = 397917763;
        crc[0x9f] = 1622183637;
        crc[0xa0] = -690576408;
        crc[0xa1] = -1580100738;
        crc[0xa2] = 953729732;
        crc[0xa3] = 1340076626;
        crc[0xa4] = -776247311;
        crc[0xa5] = -1497606297;
        crc[0xa6] = 1068828381;
        crc[0xa7] = 1219638859;
        crc[0xa8] = -670225446;
        crc[0xa9] = -1358292148;
        crc[0xaa] = 906185462;
        crc[0xab] = 1090812512;
        crc[0xac] = -547295293;
        crc[0xad] = -1469587627;
        crc[0xae] = 829329135;
        crc[0xaf] = 1181335161;
        crc[0xb0] = -882789492;
        crc[0xb1] = -1134132454;
        crc[0xb2] = 628085408;
        crc[0xb3] = 1382605366;
        crc[0xb4] = -871598187;
        crc[0xb5] = -1156888829;
        crc[0xb6] = 570562233;
        crc[0xb7] = 1426400815;
        crc[0xb8] = -977650754;
        crc[0xb9] = -1296233688;
        crc[0xba] = 733239954;
        crc[0xbb] = 1555261956;
        crc[0xbc] = -1026031705;
        crc[0xbd] = -1244606671;
        crc[0xbe] = 752459403;
        crc[0xbf] = 1541320221;
        crc[0xc0] = -1687895376;
        crc[0xc1] = -328994266;
        crc[0xc2] = 1969922972;
        crc[0xc3] = 40735498;
        crc[0xc4] = -1677130071;
        crc[0xc5] = -351390145;
        crc[0xc6] = 1913087877;
        crc[0xc7] = 83908371;
        crc[0xc8] = -1782625662;
        crc[0xc9] = -491226604;
        crc[0xca] = 2075208622;
        crc[0xcb] = 213261112;
        crc[0xcc] = -1831694693;
        crc[0xcd] = -438977011;
        crc[0xce] = 2094854071;
        crc[0xcf] = 198958881;
        crc[0xd0] = -2032938284;
        crc[0xd1] = -237706686;
        crc[0xd2] = 1759359992;
        crc[0xd3] = 534414190;
        crc[0xd4] = -2118248755;
        crc[0xd5] = -155638181;
        crc[0xd6] = 1873836001;
        crc[0xd7] = 414664567;
        crc[0xd8] = -2012718362;
        crc[0xd9] = -15766928;
        crc[0xda] = 1711684554;
        crc[0xdb] = 285281116;
        crc[0xdc] = -1889165569;
        crc[0xdd] = -127750551;
        crc[0xde] = 1634467795;
        crc[0xdf] = 376229701;
        crc[0xe0] = -1609899400;
        crc[0xe1] = -686959890;
        crc[0xe2] = 1308918612;
        crc[0xe3] = 956543938;
        crc[0xe4] = -1486412191;
        crc[0xe5] = -799009033;
        crc[0xe6] = 1231636301;
        crc[0xe7] = 1047427035;
        crc[0xe8] = -1362007478;
        crc[0xe9] = -640263460;
        crc[0xea] = 1088359270;
        crc[0xeb] = 936918000;
        crc[0xec] = -1447252397;
        crc[0xed] = -558129467;
        crc[0xee] = 1202900863;
        crc[0xef] = 817233897;
        crc[0xf0] = -1111625188;
        crc[0xf1] = -893730166;
        crc[0xf2] = 1404277552;
        crc[0xf3] = 615818150;
        crc[0xf4] = -1160759803;
        crc[0xf5] = -841546093;
        crc[0xf6] = 1423857449;
        crc[0xf7] = 601450431;
        crc[0xf8] = -1285129682;
        crc[0xf9] = -1000256840;
        crc[0xfa] = 1567103746;
        crc[0xfb] = 711928724;
        crc[0xfc] = -1274298825;
        crc[0xfd] = -1022587231;
        crc[0xfe] = 1510334235;
        crc[0xff] = 755167117;
        // The table and key are both set once when the class loads, before any static method here
        // can run.
        crcTable = crc;
        cipherKey = "88Light";
    }

    /**
     * Uses plain int multiplication, so very large products wrap. With scale 2, scale(15) returns
     * 30.
     */
    public static int scale(int n) {
        return Crypt.scale * n;
    }

    /**
     * Turns the UTF-8 bytes of s into uppercase hex, two characters per byte, high nibble first.
     * For example, "A" is byte 65, 65 >> 4 is 4 and 65 & 0xF is 1, giving "41". A character that
     * takes several UTF-8 bytes yields one pair per byte.
     */
    public static String hexEncode(String s) {
        String output = "";
        byte[] input = null;
        try {
            input = s.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("CryptTag", "HexEncode - UnsupportedEncodingException");
        }
        for (int i = 0; i < input.length; ++i) {
            // Masking with 0xFF maps a negative byte into 0..255, so both nibbles index the
            // 16-character digit string. A byte of -23 becomes 233, which gives "E9".
            int num = input[i] & 0xFF;
            int div16 = num >> 4;
            int mod16 = num & 0xF;
            // Each step builds a new string, and output grows by exactly two characters per input
            // byte.
            output = String.valueOf(output) + "0123456789ABCDEF".charAt(div16);
            output = String.valueOf(output) + "0123456789ABCDEF".charAt(mod16);
        }
        return output;
    }

    /**
     * Reverses encrypt for length bytes starting at index 0 of buffer. The key sequence restarts
     * at that first byte, so the data must sit at index 0 here, just as it started at the offset
     * given to encrypt.
     */
    public static void decrypt(byte[] buffer, int length) {
        addTableBytes(buffer, 0, length, false);
    }

    /**
     * Transforms length bytes starting at offset, in place. The key position counts from offset
     * rather than from index 0, so the offset does not change which table entries are used.
     */
    public static void encrypt(byte[] buffer, int offset, int length) {
        addTableBytes(buffer, offset, length, true);
    }

    // Adds (or subtracts) table values chosen by a running sum of the key bytes.
    private static void addTableBytes(byte[] buffer, int offset, int length, boolean add) {
        // keyAccum grows over the whole buffer, so each byte's table entry depends on every key
        // byte used before it, not only the current one.
        int keyAccum = 0;
        byte[] keyBytes = cipherKey.getBytes();
        // cipherKey must have at least one byte, because keyCnt is the divisor in i % keyCnt.
        int keyCnt = keyBytes.length;
        for (int i = 0; i < length; ++i) {
            // No bounds check is made here, so offset + length must not exceed buffer.length, or
            // the loop throws ArrayIndexOutOfBoundsException.
            byte temp = buffer[i + offset];
            keyAccum += keyBytes[i % keyCnt];
            // Only the low 8 bits of the running sum pick the entry, which keeps the index in
            // 0..255 even after keyAccum passes 255. If the first two key bytes were 100 and 200,
            // byte 0 would use entry 100 and byte 1 would use entry 300 & 0xFF = 44.
            int tableVal = add ? crcTable[keyAccum & 0xFF] : -crcTable[keyAccum & 0xFF];
            // The int sum is cast back to byte, keeping its low 8 bits, so adding and subtracting
            // the same entry cancel modulo 256. A byte of 10 with an entry whose low byte is 200
            // becomes (byte) 210 = -46 on encrypt, and -46 - 200 = -246 has a low byte of 10 again
            // on decrypt.
            buffer[i + offset] = (byte) (temp + tableVal);
        }
    }

    /**
     * Returns n / scale only when the division is exact; otherwise it returns 0 and raises
     * errorFlag. With scale 2, unscale(30) is 15 and unscale(31) is 0. Negative multiples also
     * pass, since -30 % 2 is 0 in Java.
     */
    public static int unscale(int n) {
        int result;
        if (n % scale == 0) {
            result = n / scale;
        } else {
            if (errorFlag == 0) {
                errorFlag = 1;
            }
            result = 0;
        }
        return result;
    }
}
