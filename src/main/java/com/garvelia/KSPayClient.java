/*
 * Builds and exchanges one payment request with a remote host over TCP, then stores the reply in
 * the KSPayMessage passed to the constructor. Callers fill request fields through setReq, then
 * call send_msg. send_msg has the message object build its request bytes, then garvelia_ee_send
 * sends them either as plain bytes or wrapped in a SEED-encrypted envelope whose random session
 * key is RSA-encrypted. communicate_msg does the socket exchange and reads a reply framed by a
 * decimal length header. Each step ORs a COMM_* bit into a per-attempt state word. resend_msg uses
 * that word to resend once with the retransmit field set.
 */
package com.garvelia;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Calendar;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class KSPayClient {
	/**
	 * Socket read timeout (150 s) and connect timeout (30 s), applied to every connection opened
	 * by communicate_msg.
	 */
	static final int GARVELIA_READ_TIMEOUT_MILLIS = 150000;
	static final int GARVELIA_CONNECT_TIMEOUT_MILLIS = 30000;

	/**
	 * Log levels passed to KSVanPayUtil.log together with GI_LEVEL to filter output.
	 */
	static final int ALL	= 0;
	static final int TRACE	= 1;
	static final int DEBUG	= 2;
	static final int INFO	= 3;
	static final int WARN	= 4;
	static final int ERROR	= 5;
	static final int FATAL	= 6;
	static final int OFF	= 10;

	String	 GARVELIA_IPADDR = null;
	int      GARVELIA_PORT   = 0;

	/**
	 * Ten-character template, set once per class load by the static block; every instance copies
	 * it in initMsgId.
	 */
	static char[] SCS_MSG_HEAD = null;
	/**
	 * Shared by all instances and only changed under the class lock in getNextSerial, so each
	 * client gets a distinct number.
	 */
	static int    SI_MSG_CNT   = 0;
	String        GS_MSG_ID    = null;

	KSPayMessage	mvmsg	= null; // message object
	PrintStream		GP_OUT	= null;
	int				GI_LEVEL = ALL;

	public KSPayClient(String sIp, int iPort, KSPayMessage klmsg) {
		this.GARVELIA_IPADDR = sIp;
		this.GARVELIA_PORT   = iPort;
		this.mvmsg		  = klmsg;
		this.initMsgId();
	}

	/**
	 * Right-aligns the serial over the template's zeros. For example, head "BONH000000" and serial
	 * 12 give "BONH000012". A serial of seven or more digits overwrites the time prefix.
	 */
	private void initMsgId() {
		int iser = getNextSerial();

		char[] acsser = SCS_MSG_HEAD.clone();
		char[] acsnum = String.valueOf(iser).toCharArray();

		System.arraycopy(acsnum, 0, acsser, acsser.length - acsnum.length, acsnum.length);
		GS_MSG_ID = new String(acsser);
	}

	private static synchronized int getNextSerial() {
		return ++SI_MSG_CNT;
	}

	public void setPrintStream(PrintStream aout, int iLevel) {
		this.GP_OUT	  = aout;
		this.GI_LEVEL = iLevel;
	}

	public void setReq(String sTag, String sVal) {
		mvmsg.setParamReq(sTag, sVal);
	}

	public void setReq(String sTag, byte[] abVal) {
		mvmsg.setParamReq(sTag, abVal);
	}

	public void setReqHex(String sTag, String sHexBin) {
		byte[] abVal = KSVanPayUtil.hex_decode(sHexBin);
		mvmsg.setParamReq(sTag, abVal);
	}

	public String getReq(String sTag) {
		// Request fields are stored under the "s." prefix and reply fields under "r.", so the same
		// tag can hold both values.
		return mvmsg.getParam("s."+sTag);
	}

	public byte[] getReqBytes(String sTag) {
		return mvmsg.getParamBytes("s."+sTag);
	}

	public String getReqHex(String sTag) {
		return KSVanPayUtil.hex_encode(this.getReqBytes(sTag));
	}

	public String getRpy(String sTag) {
		return mvmsg.getParam("r."+sTag);
	}

	public byte[] getRpyBytes(String sTag) {
		return mvmsg.getParamBytes("r."+sTag);
	}

	public String getRpyHex(String sTag) {
		return KSVanPayUtil.hex_encode(this.getRpyBytes(sTag));
	}

	public void showReq() {
		this.showReq(GP_OUT);
	}

	public void showReq(PrintStream aout) {
		mvmsg.mshow(true, false, false, aout);
	}

	public void showRpy() {
		this.showRpy(GP_OUT);
	}

	public void showRpy(PrintStream aout) {
		mvmsg.mshow(false, true, false, aout);
	}

	public void showEtc() {
		this.showEtc(GP_OUT);
	}

	public void showEtc(PrintStream aout) {
		mvmsg.mshow(false, false, true, aout);
	}

	public byte[] getReqMsgBytes() {
		// Fewer than four bytes cannot even hold the length prefix, so an empty array is returned
		// instead of a partial request.
		if(null == mvmsg || null == mvmsg.MSG_REQ_BYTES || 4 > mvmsg.MSG_REQ_BYTES.length) {
			KSVanPayUtil.log(DEBUG, GI_LEVEL, GP_OUT, GS_MSG_ID, "CHECK: 요청전문이 설정되지 않음!!");
			return new byte[0];
		}

		byte[] abReq = null;
		try {
			abReq = mvmsg.MSG_REQ_BYTES;
		} catch (Exception e) {
			KSVanPayUtil.log(ERROR, GI_LEVEL, GP_OUT, GS_MSG_ID, e);
			return new byte[0];
		}

		return abReq;
	}

	public void setRpyMsgBytes(byte[] abRpy, int iOffset, int iLen) {
		// The reply is stored only when slot 0 already has the COMM_SET_RPY bit, meaning a reply
		// was set there earlier.
		if(null != GIS_VMSG_TYPES && ((GIS_VMSG_TYPES[0] & COMM_SET_RPY) == COMM_SET_RPY)) {
			try {
				mvmsg.setMsgRpy(abRpy, iOffset, iLen);
				set_communicate_state(COMM_SET_RPY);
			} catch (Exception e) {
				KSVanPayUtil.log(ERROR, GI_LEVEL, GP_OUT, GS_MSG_ID, e);
			}
		}
	}

	static final int       COMM_MSG_PAY    = 0x0001;
	static final int       COMM_MSG_CANCEL = 0x0002;
	static final int       COMM_MSG_NCX    = 0x0003;
	static final int       COMM_SET_REQ    = 0x0004;
	static final int       COMM_ENCRYPT    = 0x0008;
	static final int       COMM_CONNECT    = 0x0010;
	static final int       COMM_SEND       = 0x0020;
	static final int       COMM_RECV       = 0x0040;
	static final int       COMM_DECRYPT    = 0x0080;
	static final int       COMM_SET_RPY    = 0x0100;
	static       int       SET_PAY_REQ	= 5;

	/**
	 * Slot index into the two state arrays: -1 before any send, 0 for the first send, 1 after
	 * resend_msg.
	 */
	int			GI_VMSG_IDX		= -1;
	int[]		GIS_VMSG_TYPES	= null;
	int[]		GIS_VMSG_STATUSS = null;

	/**
	 * Allocates both two-slot arrays on the first call, then ORs the step bit into the current
	 * slot, so bits accumulate across steps and are never cleared.
	 */
	private void set_communicate_state(int iStep) {
		if(-1 == GI_VMSG_IDX) {
			GI_VMSG_IDX = 0;
			GIS_VMSG_TYPES	= new int[2];
			GIS_VMSG_STATUSS = new int[2];
		}

		GIS_VMSG_TYPES[GI_VMSG_IDX] |= iStep;
	}

	// 재전송(강제전송) 요청
	public void resend_msg() {
		// A null state array means no send was attempted. The request must also be at least 304
		// bytes long before a resend is allowed.
		if(null == GIS_VMSG_TYPES
			|| null == mvmsg
			|| null == mvmsg.MSG_REQ_BYTES
			|| 304 > mvmsg.MSG_REQ_BYTES.length
		) {
			KSVanPayUtil.log(ALL, GI_LEVEL, GP_OUT, GS_MSG_ID, "CHECK: 미전송 메세지 재전송 요청불가!!");
			return;
		}

		try {
			String sRetr = getReq("retr_tran_sele");
			// A missing flag, or "1" (already resent), stops the call, so at most one
			// retransmission follows each send.
			if(null == sRetr || sRetr.equals("1")) {
				KSVanPayUtil.log(ALL, GI_LEVEL, GP_OUT, GS_MSG_ID, "CHECK: 기 재전송 건 SKIP...");
				return;
			}

			String sAuth_cd = getReq("auth_cd");
			if(null == sAuth_cd || !(sAuth_cd.startsWith("10") || sAuth_cd.startsWith("13") || sAuth_cd.startsWith("I0"))) {
				KSVanPayUtil.log(ALL, GI_LEVEL, GP_OUT, GS_MSG_ID, "CHECK: 재전송 대상 아님("+sAuth_cd+")!!");
				return;
			}

			KSVanPayUtil.log(DEBUG, GI_LEVEL, GP_OUT, GS_MSG_ID, "CHECK: 재전송 전송요청!!");
			Thread.sleep(1000);

			// Moving to slot 1 keeps the first attempt's step bits in slot 0 and records the
			// resend's steps separately.
			GI_VMSG_IDX = 1;
			set_communicate_state( COMM_MSG_NCX );

			mvmsg.setParamReq("retr_tran_sele", "1"); // 재전송지시.
			// The request bytes are rebuilt after the flag changes, so the resent message carries
			// the retransmit marker.
			this.mvmsg.setMsgReq();

			this.garvelia_ee_send();
		} catch(Exception e) {
			KSVanPayUtil.log(ERROR, GI_LEVEL, GP_OUT, GS_MSG_ID, "ERROR: resend_msg() exception!!");
			KSVanPayUtil.log(ERROR, GI_LEVEL, GP_OUT, GS_MSG_ID, e);
		}
	}

	public void send_msg() {
		send_msg(true);
	}

	public void send_msg(boolean bResend) {
		try {
			set_communicate_state( COMM_MSG_PAY );
			this.mvmsg.setMsgReq();
			this.garvelia_ee_send();
		} catch (Exception e) {
			KSVanPayUtil.log(ERROR, GI_LEVEL, GP_OUT, GS_MSG_ID, e);
			try {
				// The resend is tried only when the first send threw. The encrypted path catches
				// its own errors and returns an empty reply, which setMsgRpy refuses by throwing.
				if(bResend) { // 응답받지 못함.
					this.resend_msg();
				}
			} catch(Exception ie) {
				KSVanPayUtil.log(ERROR, GI_LEVEL, GP_OUT, GS_MSG_ID, ie);
			}
		}
	}

	public void garvelia_ee_send() throws IOException {
		KSVanPayUtil.log(DEBUG, GI_LEVEL, GP_OUT, GS_MSG_ID, "REQ=("+KSVanPayUtil.toString(mvmsg.MSG_REQ_BYTES)+")");

		byte[] abRpy = null;
		String sEncryptType = mvmsg.getParam("s.enc_type");
		// enc_type is read from the request side. A null value takes the encrypted branch, the
		// same as any value other than "0".
		set_communicate_state( COMM_SET_REQ );

		// enc_type 이 "0" 일 때만 평문 전송
		if(null != sEncryptType && sEncryptType.equals("0")) {
			KSVanPayUtil.log(ALL, GI_LEVEL, GP_OUT, GS_MSG_ID, "communicate_msg("+GARVELIA_IPADDR+":"+GARVELIA_PORT+")");
			abRpy = this.communicate_msg(GARVELIA_IPADDR, GARVELIA_PORT, mvmsg.MSG_REQ_BYTES, 4);
		} else {
			KSVanPayUtil.log(ALL, GI_LEVEL, GP_OUT, GS_MSG_ID, "communicate_ee_msg("+GARVELIA_IPADDR+":"+GARVELIA_PORT+")");
			abRpy = this.communicate_ee_msg(GARVELIA_IPADDR, GARVELIA_PORT, mvmsg.MSG_REQ_BYTES);
		}

		KSVanPayUtil.log(DEBUG, GI_LEVEL, GP_OUT, GS_MSG_ID, "RPY=("+KSVanPayUtil.toString(abRpy)+")");

		// Neither branch returns null: communicate_ee_msg falls back to an empty array, and
		// communicate_msg throws on failure. A short or empty reply is passed on to setMsgRpy
		// unchanged.
		mvmsg.setMsgRpy(abRpy, 0, abRpy.length);
		set_communicate_state( COMM_SET_RPY );
	}

	/**
	 * Returns an empty array on any failure instead of throwing, so send_msg never sees an
	 * exception from this path. A fresh 16-byte session key is drawn for every call.
	 */
	public byte[] communicate_ee_msg(String sHost, int iPort, byte[] abReq) {
		if(null == abReq) {
			return new byte[0];
		}

		try {
			byte[] abSeedKey = new byte[16];
			SO_RND.nextBytes(abSeedKey);

			byte[] abN_SeedKey = ks_rsa_encrypt(abSeedKey);
			// Offset 4 skips the request's plain length prefix, so only the body is encrypted.
			byte[] abN_ReqMsg  = ks_seed_encrypt(abSeedKey, abReq, 4, abReq.length);

			// Envelope: 5-byte header, encrypted session key (as long as the RSA modulus),
			// 4-character body length, encrypted body.
			byte[] abOutMsg = new byte[5+abN_SeedKey.length+4+abN_ReqMsg.length];
			KSVanPayUtil.log(ALL, GI_LEVEL, GP_OUT, GS_MSG_ID, "encrypt("+abReq.length+")->("+abN_ReqMsg.length+") bytes...");

			int iOffset = 0;
			// 1. 헤더
			System.arraycopy("01292".getBytes(), 0, abOutMsg, iOffset, 5);
			iOffset += 5;

			// 2. 암호된 시드키
			System.arraycopy(abN_SeedKey, 0, abOutMsg, iOffset, abN_SeedKey.length);
			iOffset += abN_SeedKey.length;

			// 3. 암호된 메세지 전문길이
			System.arraycopy(KSVanPayUtil.fmt(abN_ReqMsg.length,4,'9').getBytes(), 0, abOutMsg, iOffset, 4);
			iOffset += 4;

			// 4. 암호된 메세지
			System.arraycopy(abN_ReqMsg, 0, abOutMsg, iOffset, abN_ReqMsg.length);
			iOffset += abN_ReqMsg.length;

			set_communicate_state( COMM_ENCRYPT );

			byte[] abN_Rpy = this.communicate_msg(sHost, iPort, abOutMsg, 4);

			byte[] abRpy = null;
			// Replies of 15 bytes or fewer are treated as empty rather than decrypted. The reply
			// keeps its 4-byte length header, hence the offset 4.
			if(null != abN_Rpy && abN_Rpy.length > 15) {
				abRpy = this.ks_seed_decrypt(abSeedKey, abN_Rpy, 4, abN_Rpy.length);
				set_communicate_state( COMM_DECRYPT );
				KSVanPayUtil.log(ALL, GI_LEVEL, GP_OUT, GS_MSG_ID, "decrypt("+abN_Rpy.length+")->("+abRpy.length+") bytes...");
			} else {
				abRpy = new byte[0];
			}

			// Re-adds a 4-character length prefix to the plaintext, so setMsgRpy gets the same
			// framing as on the plain path.
			byte[] abMgrRpy = new byte[4+abRpy.length];
			System.arraycopy(KSVanPayUtil.fmt(abRpy.length,4,'9').getBytes(), 0, abMgrRpy, 0, 4);
			System.arraycopy(abRpy, 0, abMgrRpy, 4, abRpy.length);

			return abMgrRpy;
		} catch(IOException ioe) {
			KSVanPayUtil.log(ERROR, GI_LEVEL, GP_OUT, GS_MSG_ID, "ERROR: communicate_ee_msg 통신오류발생 ("+sHost+":"+iPort+")!!");
			KSVanPayUtil.log(ERROR, GI_LEVEL, GP_OUT, GS_MSG_ID, ioe);
		} catch(Exception e) {
			KSVanPayUtil.log(ERROR, GI_LEVEL, GP_OUT, GS_MSG_ID, "ERROR: communicate_ee_msg 기타오류발생!!");
			KSVanPayUtil.log(ERROR, GI_LEVEL, GP_OUT, GS_MSG_ID, e);
		}

		return new byte[0];
	}

	/**
	 * Tries to connect twice. Only a failure of the second attempt is thrown, and the first socket
	 * is closed before retrying.
	 */
	public byte[] communicate_msg(String sHost, int iPort, byte[] abReq, int iHeadLen) throws IOException {
		Socket		garvelia_connect = null;
		DataOutputStream dos		  = null;
		DataInputStream  dis		  = null;

		for(int c = 0; 2 > c; c++) {
			try {
				garvelia_connect = new Socket();
				garvelia_connect.setSoTimeout(GARVELIA_READ_TIMEOUT_MILLIS);
				garvelia_connect.connect(new InetSocketAddress(sHost, iPort), GARVELIA_CONNECT_TIMEOUT_MILLIS);
				break;
			} catch(IOException ioe) {
				try { if(null != garvelia_connect) garvelia_connect.close(); garvelia_connect = null; } catch(Exception ie) { }
				if(0 == c) {
					KSVanPayUtil.log(WARN, GI_LEVEL, GP_OUT, GS_MSG_ID, "connect("+sHost+":"+iPort+") 1st exception retry...");
				} else {
					throw ioe;
				}
			}
		}

		try {
			set_communicate_state( COMM_CONNECT );

			dos = new DataOutputStream( garvelia_connect.getOutputStream() ); // 전송스트림 생성
			dis = new DataInputStream( garvelia_connect.getInputStream() ); // 수신스트림 생성

			KSVanPayUtil.log(ALL, GI_LEVEL, GP_OUT, GS_MSG_ID, "send("+abReq.length+") bytes...");
			dos.write(abReq, 0, abReq.length);				// 전송
			dos.flush();

			set_communicate_state( COMM_SEND );

			// Reads until the length declared in the first iHeadLen bytes has arrived, the
			// 8192-byte buffer is full, or the stream ends.
			byte[] abBuf = new byte[8192]; // 수신용 버퍼
			int iRead = 0, iOffset = 0, iRecvLen = 0;
			// dis.read 한번에 입력이 안되는 경우 분할 전문임.
			// 전문헤더의 길이를 읽은 뒤 그 길이만큼 수신한다.
			while(
				iOffset < abBuf.length								// buffer 에 여유가 있고
				&& (0 == iRecvLen || iRecvLen > iOffset)	// 할당길이가 없거나, 실제 수신길이보다 크면
				&& 0 <= (iRead = dis.read(abBuf, iOffset, abBuf.length - iOffset))	// 남은 buffer 에 read 한다...
			) {
				// The header is parsed once, from the first read that returns at least iHeadLen
				// bytes; the parsed value excludes the header. For example, a first read starting
				// "0120" gives 120 + 4 = 124 total bytes to collect.
				if(0 == iRecvLen && iHeadLen <= iRead) {
					iRecvLen = Integer.parseInt(new String(abBuf, 0, iHeadLen), 10) + iHeadLen;
				}

				iOffset += iRead;
			}

			KSVanPayUtil.log(ALL, GI_LEVEL, GP_OUT, GS_MSG_ID, "recv("+iRecvLen+"/"+iOffset+") bytes...");
			// Fails when the declared length is below the header size or more than what arrived.
			// If no header was ever parsed, iRecvLen stays 0 and an empty reply is returned.
			if(0 != iRecvLen && (iHeadLen > iRecvLen || iRecvLen > iOffset)) {
				throw new IOException("invalid reply length ("+iRecvLen+"/"+iOffset+")");
			}
			set_communicate_state( COMM_RECV );

			// Any bytes past the declared length are dropped.
			byte[] abReply = new byte[iRecvLen];
			System.arraycopy(abBuf, 0, abReply, 0, abReply.length);

			return abReply;
		} finally {
			try { if(null != garvelia_connect) garvelia_connect.close(); } catch(Exception e) { }
			finally { garvelia_connect = null; }
		}
	}

	/**
	 * Decrypts with the same session key that encrypted the request. The call creates a new
	 * KSVanSeedCrypt each time.
	 */
	public byte[] ks_seed_decrypt(byte[] abKey, byte[] abN_RpyMsg, int iOffset, int iLen) throws NoSuchProviderException, NoSuchPaddingException, InvalidAlgorithmParameterException, BadPaddingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException {
		KSVanSeedCrypt ksSeed = new KSVanSeedCrypt(abKey);
		return ksSeed.cbc_pkcs_decrypt(abN_RpyMsg, iOffset, iLen);
	}

	public byte[] ks_seed_encrypt(byte[] abKey, byte[] abReq, int iOffset, int iLen) throws NoSuchProviderException, BadPaddingException, NoSuchPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException {
		KSVanSeedCrypt ksSeed = new KSVanSeedCrypt(abKey);
		return ksSeed.cbc_pkcs_encrypt(abReq, iOffset, iLen);
	}

	/*
	 * RSA기반 ENCRYPT 암호데이터 생성
	 */
	public byte[] ks_rsa_encrypt(byte[] abSeedKey) throws NoSuchProviderException, NoSuchPaddingException, BadPaddingException, NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, IllegalBlockSizeException {
		// Builds the public key from a fixed modulus and exponent. With PKCS#1 v1.5 padding, the
		// output length equals the modulus length, whatever the 16-byte input is.
		BigInteger modulus		= new BigInteger("d4846c2b8228dddfab9e614da2a324c1cc7b29d848cc005624d3a09667a2aab9073290bace6aa536ddceb3c47ddda78d9954da06c83aa65b939c5ec773a3787e71bec5a1c077bb446c06b393d2537967645d386b4b0b4ec21372fdc728c56693028c1c3915c1c4279793eb3dccefd6bf49b86cc7d88a47b0d44aba9e73750fcd", 16);
		BigInteger exponent	= new BigInteger("0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000010001", 16);
		RSAPublicKeySpec kspec	= new RSAPublicKeySpec(modulus, exponent);

		KeyFactory factory	= KeyFactory.getInstance("RSA");
		PublicKey pubKey	= factory.generatePublic(kspec);

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, pubKey);

		return cipher.doFinal(abSeedKey);
	}

	// MI Constant
	static {
		// Runs once per class load. Day 40, 13:47 gives 'B' (40/26), 'O' (40%26), 'N' (65+13), 'H'
		// (47%20), then "000000".
		Calendar cal = Calendar.getInstance();

		int iDay = cal.get(Calendar.DAY_OF_YEAR);
		int iHour = cal.get(Calendar.HOUR_OF_DAY);
		int iMinute = cal.get(Calendar.MINUTE);
		int iSecond = cal.get(Calendar.SECOND);

		SCS_MSG_HEAD = new StringBuffer().append(((char)(65+(iDay	 / 26))))
											.append(((char)(65+(iDay	 % 26))))
											.append(((char)(65+(iHour))))
											.append(((char)(65+(iMinute	 % 20))))
											.append("000000")
											.toString().toCharArray();
	}

	// 시드 세션키 생성용 난수기
	static Random SO_RND = new SecureRandom();
}
