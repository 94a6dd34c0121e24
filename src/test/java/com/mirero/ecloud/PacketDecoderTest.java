/*
 * Checks that the packet decoder rejects malformed input and that one outgoing receipt
 * acknowledgment is encoded correctly. A malformed packet must fail with a ProtocolException whose
 * message names the reason, both through decode on a byte array and through readPacket on a
 * stream. The encoded Out0076 must carry its total length in the first two bytes and the whole
 * 64-bit message id.
 */
package com.mirero.ecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dordator.android.testsupport.AppTestRunner;
import com.mirero.ecloud.communication.protocol.ByteBufferUtils;
import com.mirero.ecloud.communication.protocol.PacketDecoder;
import com.mirero.ecloud.communication.protocol.outgoing.Out0076;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.net.ProtocolException;

@RunWith(AppTestRunner.class)
@Config(application = ECloudApp.class)
public class PacketDecoderTest {

    /**
     * Passes only when decode throws ProtocolException and its message contains why. A successful
     * decode fails the test, and the actual message is used as the assertion text so a mismatch
     * shows what was reported.
     */
    private static void refused(byte[] packet, String why) {
        try {
            PacketDecoder.decode(packet);
            fail("decoded " + why);
        } catch (ProtocolException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(why));
        }
    }

    @Test
    public void badPacketsAreRefused() throws Exception {
        refused(new byte[] {0, 5, 4, 1, 0}, "short packet");
        // The first two bytes claim a length of 9 but only 8 bytes follow. The next case uses the
        // same bytes with length 8, which passes the length check and fails on command 0x03e7,
        // that is 999.
        refused(new byte[] {0, 9, 0x03, (byte) 0xe7, 0, 0, 0, 1}, "length field 9");
        refused(new byte[] {0, 8, 0x03, (byte) 0xe7, 0, 0, 0, 1}, "unknown command 999");
        // a 1024 message whose body stops after the message id
        byte[] chat = new byte[16];
        // The length byte matches the 16-byte array, and CHAT_MSG fills the next two bytes high
        // byte first, so only the body can be at fault.
        chat[1] = 16;
        chat[2] = (byte) (PacketDecoder.CHAT_MSG >> 8);
        chat[3] = (byte) PacketDecoder.CHAT_MSG;
        refused(chat, "truncated body of command 1024");
        try {
            // The stream holds just three bytes, too few for readPacket to read a full header.
            PacketDecoder.readPacket(new ByteArrayInputStream(new byte[] {0, 3, 0}));
            fail("read a 3-byte packet");
        } catch (ProtocolException e) {
            assertTrue(e.getMessage().contains("shorter than header"));
        }
    }

    @Test
    public void receiptAckCarriesTheWholeMessageId() {
        // Expects 24 bytes in all: the length at offset 0, the second id at offset 12 and the
        // message id at offset 16. The id has a different byte in each position, so keeping only
        // part of it would fail the last assertion.
        byte[] p = new Out0076(20001, 20002, 0x0102030405060708L).encode();
        assertEquals(24, p.length);
        assertEquals(24, ByteBufferUtils.bytes2ToInt(p, 0));
        assertEquals(20002, ByteBufferUtils.bytes4ToInt(p, 12));
        assertEquals(0x0102030405060708L, ByteBufferUtils.bytes8ToLong(p, 16));
    }
}
