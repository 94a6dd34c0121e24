/*
 * Builds the login request packet, command 21, from an email, password and client version. The
 * constructor only stores its inputs and fixes the terminal flag at 0x01. encode() does all the
 * work: it fills a 128-byte scratch buffer field by field while advancing a running offset, then
 * writes the real length into the first two bytes and returns a copy trimmed to that length. The
 * transaction id comes from the inherited transactionId field. The IMEI is read from the
 * application singleton each time encode() runs.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.communication.protocol.OutgoingMessage;
import com.mirero.ecloud.utils.DBLog;

/**
 * 申请登录数据的外发类
 * 
 * 
 */
public final class Out0021 extends OutgoingMessage
{
    /*
     * 定长
     */
    // 内容字节数
    private static final int CONTENT_LEN = 128;
    // 邮箱最多写入29字节
    private static final int EMAIL_LEN = 29;
    // mac地址字节数
    private static final int MAC_ADDR_MAXLEN = 6;
    // 密码字节数
    private static final int PASSWORD_LEN = 16;
    /*
     * 不定长
     */
    // 邮箱
    private final String mEmail;
    // 密码
    private final String mPassword;
    // 标记Android设备0x01，IOS设备0x00
    private final int mTerminal;
    // 设备的version字节内容
    private final String mVersion;

    
    /**
     * 构造申请登录的数据包
     * 
     * 
     * @param mail 邮箱
     * @param password 密码
     * @param version 客户端版本
     */
        public Out0021(String mail, String password, String version)
        {
            super();
            // Android标记0x01
            this.mTerminal = 0x01;
            /*
             * 定长赋值
             */
            // 命令字
            this.functionNo = 21;
            
            // 邮箱
            this.mEmail = mail;
            // 密码
            this.mPassword = password;
            //客户端版本
            this.mVersion = version;
        }

        @Override
        public byte[] encode()
        {
            DBLog.writeLoseMesage("Out0021:发送登录请求");
                // pos is the write offset; each field below advances it, and its final value
                // becomes the packet length.
                int pos = 0;
                // 设置长度
                this.length = CONTENT_LEN;
                // CONTENT_LEN is only a working capacity: length is first set to 128 and later
                // replaced by the actual byte count.
                this.content = new byte[this.length];
                
                /*
                 * 长度，命令字，流水号
                 */
                byte[] lengthByte = new byte[4];
                // The header length written here is provisional and is overwritten at the end,
                // once pos is known.
                intToBytes2(this.length, lengthByte);
                System.arraycopy(lengthByte, 0, this.content, pos,  2);
                pos += 2;
                
                byte[] commandByte = new byte[4];
                intToBytes2(functionNo, commandByte);
                System.arraycopy(commandByte, 0, this.content, pos, 2);
                pos += 2;
                
                byte[] transactionIdByte = new byte[4];
                intToBytes4(transactionId, transactionIdByte);
                System.arraycopy(transactionIdByte, 0, this.content, pos, 4);
                pos += 4;
                
                /**
                 *设置客户端版本
                 */

                byte[] byteArray = mVersion.getBytes();
                int bytelen = byteArray.length;
                // Version takes a fixed 20-byte slot: a longer string is cut to 20 bytes, a
                // shorter one leaves the rest zero, and pos advances by 20 in both cases.
                if (bytelen > 20) {
                	System.arraycopy(byteArray, 0, this.content, pos, 20);
                } else {
                	System.arraycopy(byteArray, 0, this.content, pos, bytelen);
                }
                pos += 20;
                
                /*
                 * 邮箱
                 */
                byteArray = mEmail.getBytes();
    			bytelen = byteArray.length;
    			// Email is variable-length: a one-byte count followed by at most 29 bytes.
    			// getBytes() uses the platform default charset, so the limit counts bytes, not
    			// characters.
    			if (bytelen > EMAIL_LEN) {
    				bytelen = EMAIL_LEN;
    			}
    			//输入email长度
    			this.content[pos] = (byte)bytelen;
    			pos++;
    			System.arraycopy(byteArray, 0, this.content, pos, bytelen);
    			pos += bytelen;

    	        /*
    	         * 终端标识
    	         */
                System.arraycopy(new byte[]{(byte) mTerminal}, 0, this.content, pos, 1);
                pos += 1;
                
                /*
    	         * 密码
    	         */
                byteArray = mPassword.getBytes();
                bytelen = byteArray.length;
                // Password is cut to 16 bytes but always takes a full 16-byte slot, zero-padded
                // when shorter.
                if (bytelen > PASSWORD_LEN) {
                	bytelen = PASSWORD_LEN;
                }
                System.arraycopy(byteArray, 0, this.content, pos, bytelen);
                pos += PASSWORD_LEN;

                /*
                 * mac地址
                 */
                pos += MAC_ADDR_MAXLEN;

                /*
    	         * IMEI
    	         */
                String imei = ECloudApp.i().getIMEI();
                // The six bytes skipped for the MAC address just above stay zero. The IMEI is
                // written as a one-byte count followed by its bytes, with no cap applied.
                byteArray = imei.getBytes();
                bytelen = byteArray.length;
                this.content[pos] = (byte)bytelen;
                pos += 1;
                System.arraycopy(byteArray, 0, this.content, pos, bytelen);
                pos += bytelen;
                /*
                 * 赋值占用的消息内容长度
                 */
                intToBytes2(pos, lengthByte);
                // Example: a 7-byte email and a 15-byte IMEI give 8 header + 20 version + 8 email
                // + 1 terminal + 16 password + 6 MAC + 16 IMEI = 75, which replaces the
                // provisional 128.
                System.arraycopy(lengthByte, 0, this.content, 0, 2);
                
                // Only the first pos bytes are returned; this.content still holds the full
                // 128-byte buffer.
                byte[] content_new = new byte[pos];
                System.arraycopy(this.content, 0, content_new, 0, pos);

                return content_new;
        }

}
