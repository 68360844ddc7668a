/*
 * Converts between hex text and byte arrays for Bluetooth LE work and holds the UUID strings of
 * the service, the read and write characteristics and the configuration descriptor.
 * macAddressToBytes removes the colons and hands the rest to hexStringToBytes.
 */
package com.example.yusan.myUtils;

/**
 * 操作蓝牙的一些方法
 */
public class BleUtils {

    /**
     * Standard Client Characteristic Configuration descriptor, written to turn notifications on.
     */
    public static final String BLE_CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    public static String MAIN_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb"; //主服务
    public static String READ_Characteristic = "0000fff1-0000-1000-8000-00805f9b34fb"; //读取（启用）
    public static String WRITE_Characteristic = "0000fff2-0000-1000-8000-00805f9b34fb"; //写入



    /**
     * 根据蓝牙地址获得对应byte数组
     *
     * @param macAddress
     * @return
     */
    public static byte[] macAddressToBytes(String macAddress) {
        StringBuilder temp = new StringBuilder();
        //根据：分割地址
        String[] adds = macAddress.split(":");
        for (int i = 0; i < adds.length; i++) {
            temp.append(adds[i]);
        }
        //将分割后的地址转化为byte数组
        return hexStringToBytes(temp.toString());
    }

    /**
     * 将十六进制的字符串转化为byte数组，此类型数组是一一对应的
     * 如十六进制AA BB CC DD EE的字符串转化为byte数组为｛0xaa, 0xbb, 0xcc, 0xdd, 0xee｝
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Upper-casing is needed because charToByte looks characters up in an upper-case table.
        hexString = hexString.toUpperCase();
        // Two characters make one byte; an odd trailing character is dropped, so "ABC" gives one
        // byte 0xAB.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * 将单个的十六进制字符转化为byte
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 将byte数组转化为十六进制的字符串
     */
    public static String bytesToHexString(byte[] src) {
        char[] HEX_CHAR = {'0','1','2','3','4','5','6','7','8',
                '9','A','B','C','D','E','F'};
        StringBuilder stringBuilder = new StringBuilder("");
        for (int i = 0; i < src.length; i++) {
            // Masking before shifting avoids sign extension: byte 0xAA is -86, and -86 & 0xF0 is
            // 160, which shifts to 10 and gives "A".
            int index1 = (src[i] & 0xF0) >> 4;
            int index2 = src[i] & 0xF;
            stringBuilder.append(HEX_CHAR[index1]).append(HEX_CHAR[index2]);
        }
        return stringBuilder.toString().trim();
    }


}
