/*
 * Turns server bytes into typed packet objects. readPacket pulls one length-prefixed packet off a
 * stream. decode checks the header, dispatches on the command word to a per-command reader, and
 * then stamps the command and transaction id onto the result. All readers walk one ByteBuffer
 * sequentially, so fields must be read in wire order; str and gid are the shared field readers. A
 * ByteBuffer underflow in any body becomes a ProtocolException, so callers handle one checked
 * exception for every malformed packet.
 */
package com.mirero.ecloud.communication.protocol;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * 服务器发给客户端的数据包的解码。与外发包同样的包头（大端序）：2 字节总长度、2 字节命令字、
 * 4 字节流水号；应答包的流水号等于请求包的，服务器主动推送的包流水号为 0。包体中：
 * str 为 2 字节长度 + UTF-8 字节，gid 为 20 字节、末尾补 0 的群组 id。
 * <pre>
 * 1021 登录应答   code(1) userid(4) companyid(4) maxGroupMember(2) n(1) purview(1)*n usercode(str) username(str)
 *                 code：0 成功，1 账号或密码错，2 账号被禁用，3 客户端需升级，4 服务器过载
 * 1022 被踢下线   （无包体）同一账号在别处登录
 * 1024 新消息     msgid(8) senderid(4) recverid(4) time(4) contenttype(1) gid sendername(str) text(str)
 *                 filesize(4) filename(str) fileurl(str)      gid 为空表示单聊
 * 1097 发送应答   sequence(4) code(1) msgid(8) time(4) recvername(str)   code：0 成功，1 接收方不存在
 *                 （应答 0098 群组消息时 recvername 为群名称，code 1 为群组不存在或不是成员）
 * 1073 已读回执   msgid(8) readerid(4) readtime(4)
 * 1182 状态应答   n(2) [userid(4) status(1)]*n              status：0 离线，1 在线
 * 1113 群组事件   type(1) gid operator(4) time(4) title(str) n(2) [userid(4) name(str)]*n
 *                 type：0 操作被拒绝，1 群名称修改，2 退出群组，3 成员变化
 * 1186 会话同步   n(2) [chattype(1) chatid(gid 格式) timestamp(4)]*n
 * 1025 通知消息   chattype(1) grouptype(1，有符号) chatid(str) subject(str) creatorid(4) msgid(8) time(4) text(str)
 *                 chattype：5 日程提醒，7 邮件通知（creatorid 为发件人）；服务号会话 grouptype 为 5、chatid 为服务号编号，
 *                 服务号分组 grouptype 为 1、chatid 为 p 加 10 位 pid，服务号汇总 grouptype 为 0，其余 grouptype 为 -1
 * 1026 服务号     id(4) pid(str) title(str) desc(str)      在该服务号的通知消息之前
 * 1027 广播       sender(str) time(4) title(str) content(str)
 * </pre>
 */
public final class PacketDecoder {

	public static final int LOGIN_ACK = 1021;
	public static final int KICKED = 1022;
	public static final int CHAT_MSG = 1024;
	public static final int SEND_ACK = 1097;
	public static final int READ_RECEIPT = 1073;
	public static final int STATUS = 1182;
	public static final int GROUP_EVENT = 1113;
	public static final int SYNC = 1186;
	public static final int NOTICE = 1025;
	public static final int PLATFORM = 1026;
	public static final int BROADCAST = 1027;

	/**
	 * Combined size of the length, command and transaction id fields. It is also the smallest
	 * packet size, since a bodyless 1022 is exactly 8 bytes.
	 */
	public static final int HEADER_LEN = 8;
	/**
	 * Fixed width of a group id on the wire, shared with OutgoingMessage.putGroupId.
	 */
	public static final int GID_LEN = 20;

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private PacketDecoder() {
	}

	/** 解码后的数据包 */
	public abstract static class Packet {
		public int functionNo;
		public int transactionId;
	}

	public static final class LoginAnswer extends Packet {
		public int code;
		public int userid;
		public int companyid;
		public int maxGroupMember;
		/**
		 * One entry per purview byte, so its length is the count byte from the packet, from 0 to
		 * 255.
		 */
		public int[] purviews;
		public String usercode;
		public String username;
	}

	public static final class Kicked extends Packet {
	}

	public static final class ChatMessage extends Packet {
		public long msgid;
		public int senderid;
		public int recverid;
		public int time;
		public int contenttype;
		/** 群组 id，单聊为空串 */
		public String groupid;
		public String senderName;
		public String text;
		/**
		 * Held as a long because the 4-byte size is read unsigned, so sizes up to 4294967295 stay
		 * positive.
		 */
		public long fileSize;
		public String fileName;
		public String fileUrl;
	}

	public static final class SendAck extends Packet {
		public int sequence;
		public int code;
		public long msgid;
		public int time;
		public String recverName;
	}

	public static final class ReadReceipt extends Packet {
		public long msgid;
		public int readerid;
		public int readtime;
	}

	public static final class StatusAnswer extends Packet {
		/**
		 * userids and status are parallel arrays of the same length; index i gives one user's
		 * state.
		 */
		public int[] userids;
		public int[] status;
	}

	public static final class GroupEvent extends Packet {
		public int type;
		public String groupid;
		public int operator;
		public int time;
		public String title;
		/**
		 * memberIds[i] and memberNames[i] describe the same member.
		 */
		public int[] memberIds;
		public String[] memberNames;
	}

	public static final class SyncAnswer extends Packet {
		/**
		 * The three arrays are parallel, with one entry per synchronized chat.
		 */
		public int[] chattypes;
		public String[] chatids;
		public int[] timestamps;
	}

	public static final class Notice extends Packet {
		public int chattype;
		/**
		 * Kept signed so the -1 marker survives; the other single-byte fields of this packet are
		 * unsigned.
		 */
		public int grouptype;
		public String chatid;
		public String subject;
		public int creatorid;
		public long msgid;
		public int time;
		public String text;
	}

	public static final class PlatformInfo extends Packet {
		public int id;
		public String pid;
		public String title;
		public String desc;
	}

	public static final class BroadcastMessage extends Packet {
		public String sender;
		public int time;
		public String title;
		public String content;
	}

	/** 从流中读出一个完整的数据包（含包头）；长度不足包头时抛 ProtocolException */
	public static byte[] readPacket(InputStream in) throws IOException {
		DataInputStream din = new DataInputStream(in);
		// readUnsignedShort consumes the length field, and a stream that ends early throws
		// EOFException from DataInputStream.
		int len = din.readUnsignedShort();
		// Rejecting lengths under 8 also keeps len - 2 from going negative in readFully.
		if (len < HEADER_LEN) {
			throw new ProtocolException("packet length " + len + " shorter than header");
		}
		byte[] data = new byte[len];
		// The consumed length is written back, so decode gets a whole packet whose length field
		// matches its size. Example: bytes 00 08 03 FE 00 00 00 00 give len 8 and an 8-byte array.
		data[0] = (byte) (len >> 8);
		data[1] = (byte) len;
		din.readFully(data, 2, len - 2);
		return data;
	}

	/**
	 * 解码一个完整的数据包。包比包头短、长度字段与实际长度不符、包体不完整或命令字未知时抛
	 * ProtocolException。
	 */
	public static Packet decode(byte[] data) throws ProtocolException {
		if (data == null || data.length < HEADER_LEN) {
			throw new ProtocolException("short packet: " + (data == null ? 0 : data.length) + " bytes");
		}
		ByteBuffer b = ByteBuffer.wrap(data);
		// The length is read as unsigned 16 bits, so packets up to 65535 bytes are accepted. The
		// comparison catches arrays that were cut short or padded before decoding.
		int len = b.getShort() & 0xffff;
		if (len != data.length) {
			throw new ProtocolException("length field " + len + " but " + data.length + " bytes");
		}
		int cmd = b.getShort() & 0xffff;
		int tid = b.getInt();
		Packet p;
		// Unknown commands throw from inside the try, but as ProtocolException they pass through
		// the catch unchanged; only underflow is translated.
		try {
			switch (cmd) {
			case LOGIN_ACK:
				p = loginAnswer(b);
				break;
			case KICKED:
				// Any body is not read. Bytes left after the last field are ignored for every
				// command.
				p = new Kicked();
				break;
			case CHAT_MSG:
				p = chatMessage(b);
				break;
			case SEND_ACK:
				SendAck ack = new SendAck();
				ack.sequence = b.getInt();
				// Single bytes are masked to 0..255 throughout, except grouptype in NOTICE.
				ack.code = b.get() & 0xff;
				ack.msgid = b.getLong();
				ack.time = b.getInt();
				ack.recverName = str(b);
				p = ack;
				break;
			case READ_RECEIPT:
				ReadReceipt r = new ReadReceipt();
				r.msgid = b.getLong();
				r.readerid = b.getInt();
				r.readtime = b.getInt();
				p = r;
				break;
			case STATUS:
				p = statusAnswer(b);
				break;
			case GROUP_EVENT:
				p = groupEvent(b);
				break;
			case SYNC:
				p = syncAnswer(b);
				break;
			case NOTICE:
				Notice n = new Notice();
				n.chattype = b.get() & 0xff;
				// Left unmasked so a byte 0xFF reads as -1 for ordinary notices, while 5, 1 and 0
				// read the same either way.
				n.grouptype = b.get();
				n.chatid = str(b);
				n.subject = str(b);
				n.creatorid = b.getInt();
				n.msgid = b.getLong();
				n.time = b.getInt();
				n.text = str(b);
				p = n;
				break;
			case PLATFORM:
				PlatformInfo info = new PlatformInfo();
				info.id = b.getInt();
				info.pid = str(b);
				info.title = str(b);
				info.desc = str(b);
				p = info;
				break;
			case BROADCAST:
				BroadcastMessage bm = new BroadcastMessage();
				bm.sender = str(b);
				bm.time = b.getInt();
				bm.title = str(b);
				bm.content = str(b);
				p = bm;
				break;
			default:
				throw new ProtocolException("unknown command " + cmd);
			}
		} catch (BufferUnderflowException e) {
			throw new ProtocolException("truncated body of command " + cmd);
		}
		// Header fields are set only after the body has been read successfully, so a failed decode
		// never returns a half-filled packet.
		p.functionNo = cmd;
		p.transactionId = tid;
		return p;
	}

	private static String str(ByteBuffer b) {
		// Lengths are unsigned 16 bits, so a string holds up to 65535 bytes, and a zero length
		// yields an empty string. Invalid UTF-8 sequences turn into replacement characters rather
		// than failing.
		int n = b.getShort() & 0xffff;
		byte[] s = new byte[n];
		b.get(s);
		return new String(s, UTF8);
	}

	private static String gid(ByteBuffer b) {
		// Always consumes all 20 bytes, even when the id is shorter, so the next field starts at
		// the right place. The id ends at the first zero byte: "g1" plus 18 zeros gives "g1", 20
		// zeros give an empty string, and 20 non-zero bytes are all kept.
		byte[] s = new byte[GID_LEN];
		b.get(s);
		int n = 0;
		while (n < GID_LEN && s[n] != 0) {
			n++;
		}
		return new String(s, 0, n, UTF8);
	}

	private static LoginAnswer loginAnswer(ByteBuffer b) {
		LoginAnswer a = new LoginAnswer();
		a.code = b.get() & 0xff;
		a.userid = b.getInt();
		a.companyid = b.getInt();
		a.maxGroupMember = b.getShort() & 0xffff;
		// The count byte sizes the array, and then that many single-byte purviews follow.
		a.purviews = new int[b.get() & 0xff];
		for (int i = 0; i < a.purviews.length; i++) {
			a.purviews[i] = b.get() & 0xff;
		}
		a.usercode = str(b);
		a.username = str(b);
		return a;
	}

	private static ChatMessage chatMessage(ByteBuffer b) {
		ChatMessage m = new ChatMessage();
		m.msgid = b.getLong();
		m.senderid = b.getInt();
		m.recverid = b.getInt();
		m.time = b.getInt();
		m.contenttype = b.get() & 0xff;
		m.groupid = gid(b);
		m.senderName = str(b);
		m.text = str(b);
		// Masking with 0xffffffffL keeps sizes above 2147483647 from becoming negative.
		m.fileSize = b.getInt() & 0xffffffffL;
		m.fileName = str(b);
		m.fileUrl = str(b);
		return m;
	}

	private static StatusAnswer statusAnswer(ByteBuffer b) {
		StatusAnswer s = new StatusAnswer();
		// The count is read first and sizes both arrays. Each entry takes 5 bytes, so a count of 3
		// needs 15 more bytes, or underflow ends the decode.
		int n = b.getShort() & 0xffff;
		s.userids = new int[n];
		s.status = new int[n];
		for (int i = 0; i < n; i++) {
			s.userids[i] = b.getInt();
			s.status[i] = b.get() & 0xff;
		}
		return s;
	}

	private static GroupEvent groupEvent(ByteBuffer b) {
		GroupEvent e = new GroupEvent();
		e.type = b.get() & 0xff;
		e.groupid = gid(b);
		e.operator = b.getInt();
		e.time = b.getInt();
		e.title = str(b);
		int n = b.getShort() & 0xffff;
		e.memberIds = new int[n];
		e.memberNames = new String[n];
		for (int i = 0; i < n; i++) {
			e.memberIds[i] = b.getInt();
			e.memberNames[i] = str(b);
		}
		return e;
	}

	private static SyncAnswer syncAnswer(ByteBuffer b) {
		SyncAnswer s = new SyncAnswer();
		int n = b.getShort() & 0xffff;
		s.chattypes = new int[n];
		s.chatids = new String[n];
		s.timestamps = new int[n];
		for (int i = 0; i < n; i++) {
			// Each entry takes 25 bytes: a type byte, a 20-byte chat id in gid form and a 4-byte
			// timestamp.
			s.chattypes[i] = b.get() & 0xff;
			s.chatids[i] = gid(b);
			s.timestamps[i] = b.getInt();
		}
		return s;
	}
}
