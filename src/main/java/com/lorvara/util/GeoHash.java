/*
 * Encodes a latitude and longitude into a base-32 geohash string. Each coordinate is turned into
 * 30 bits by halving its range 30 times. The bits are interleaved, longitude first, into a 60-bit
 * number, and that number is written in the base-32 alphabet.
 */
package com.lorvara.util;

import java.util.BitSet;
import java.util.HashMap;

/**
 * GeoHash工具类
 */
public class GeoHash {

    private static int precision = 30; //精度，经纬度各取30位

    final static char[] BASE32_CHARS = { '0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'm', 'n',
            'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z' };

    final static HashMap<Character, Integer> charIndex = new HashMap<Character, Integer>();

    static {
        int index = 0;
        for (char digit : BASE32_CHARS) {
            charIndex.put(digit, index++);
        }
    }

    /**
     * 对经纬度编码
     *
     * @param lat       纬度
     * @param lng       经度
     */
    public static String encode(double lat, double lng) {

        //分别取得经纬度01串
        BitSet latBitSet = encodeBits(lat, -90, 90);
        BitSet lngBitSet = encodeBits(lng, -180, 180);

        StringBuilder retStringBuffer = new StringBuilder();
        //对01串进行奇偶组合，产生一个新的串
        for (int x = 0; x < precision; x++) {

            retStringBuffer.append(lngBitSet.get(x) ? '1' : '0');
            retStringBuffer.append(latBitSet.get(x) ? '1' : '0');
        }

        //对新的串用32进制进行转换
        long retVal = Long.parseLong(retStringBuffer.toString(), 2);
        // 60 bits give at most 12 digits. Leading zero digits vanish in the numeric conversion, so
        // points near the lower range corners yield shorter strings.
        return toBase32(retVal);
    }

    private static BitSet encodeBits(double d, double lowerRange, double upperRange) {

        BitSet ret = new BitSet(precision);

        for (int i = 0; i < precision; i++) {

            double mid = (lowerRange + upperRange) / 2;

            // A bit is set when the value is in the upper half: latitude 45 sets bit 0 (mid 0) and
            // bit 1 (mid 45, since >= includes the midpoint).
            if (d >= mid) {
                ret.set(i);
                lowerRange = mid;
            } else {
                upperRange = mid;
            }
        }

        return ret;
    }

    public static String toBase32(long x) {

        boolean negative = (x < 0);
        if (!negative) {
            // Works with negative values so that Long.MIN_VALUE, which has no positive
            // counterpart, also converts. For example, 33 becomes -33, which gives digit 1 and
            // then 1, so "11".
            x = -x;
        }

        char[] buf = new char[65];
        int charPos = 64;

        while (x <= -32) {

            buf[charPos--] = BASE32_CHARS[(int) (-(x % 32))];
            x /= 32;
        }
        buf[charPos] = BASE32_CHARS[(int) (-x)];

        if (negative) {
            buf[--charPos] = '-';
        }

        return new String(buf, charPos, (65 - charPos));
    }
}
