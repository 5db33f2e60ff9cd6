/*
 * Converts binary or hex text to bytes, and pads hex numbers and reorders them low byte first for
 * the fields the control card reads.
 */
package com.jaldelix.led.util;

public class FormatUtil {
	
	/**
	 * 按规则把8位的二进制字符串转为字节
	 * @param bString
	 * @return
	 */
	public static byte bit2byte(String bString)
    { 
        // The rightmost character is bit 0, and the compound assignment narrows the sum to a byte:
        // "10100000" adds up to 160 and is stored as -96.
        byte result = 0; 
        for(int i=bString.length()-1,j=0;i>=0;i--,j++) 
        { 
            result+=(Byte.parseByte(bString.charAt(i)+"") * Math.pow(2, j)); 
        } 
        return result; 
    }
	
	/**
	 * Reads two hex digits per byte, high digit first; a last character without a pair is ignored.
	 */
	public static byte[] hexStringToByte(String hex) {
        int len = (hex.length() / 2);
        byte[] result = new byte[len];
        char[] achar = hex.toCharArray();
        for (int i = 0; i < len; i++) {
         int pos = i * 2;
         result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
        }
       return result;
    }

    /**
     * Only uppercase hex digits map to values; any other character gives -1.
     */
    public static int toByte(char c){
     return "0123456789ABCDEF".indexOf(c);
    }
    
    public static String faxu4(String str){		//补足8位十六进制，按小端字节序输出
		String stt = str;
		if(stt.length() == 7){
			stt = "0"+str;
		}else if(stt.length() == 6){
			stt = "00"+str;
		}else if(stt.length() == 5){
			stt = "000"+str;
		}else if(stt.length() == 4){
			stt = "0000"+str;
		}else if(stt.length() == 3){
			stt = "00000"+str;
		}else if(stt.length() == 2){
			stt = "000000"+str;
		}else if(stt.length() == 1){
			stt = "0000000"+str;
		}
		// Reverses the byte pairs: "1234" becomes 00001234 and then 34120000.
		return (stt.substring(6, 8)+stt.substring(4, 6)+stt.substring(2, 4)+stt.substring(0, 2)).toUpperCase();
	}
	
	public static String faxu2(String str){		 	//补足4位十六进制，按小端字节序输出
		String stt = "";
		if(str.length() == 3){
			stt = "0"+str;
		}else if(str.length() == 2){
			stt = "00"+str;
		}else if(str.length() == 1){
			stt = "000"+str;
		}
		// For example, "40" is padded to 0040 and returned as 4000.
		return (stt.substring(2, 4)+stt.substring(0, 2)).toUpperCase();
	}
	
	public static String faxu(String str){ 			//补足2位十六进制
		String stt = str;
		if(stt.length() == 1){
			stt = "0"+str;
		}
		return (stt).toUpperCase();
	}
	
	public static int byte2int(byte[] res) {
		
		// The masks stop sign extension: bytes 0x34 and 0x12 give 0x1234, which is 4660.
		return (res[0] & 0xff) | ((res[1] << 8) & 0xff00);	//两个字节，小端
		} 

}
