package com.garvelia;

import static com.garvelia.LoopbackPeer.field;
import static com.garvelia.LoopbackPeer.readFrame;
import static com.garvelia.LoopbackPeer.reply;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;

class KSPayClientTest {
	/** What the peer received, one entry a frame. */
	final List<byte[]> seen = new CopyOnWriteArrayList<>();
	final ByteArrayOutputStream log = new ByteArrayOutputStream();

	/** A peer that records each request and answers an approved reply for its auth_cd. */
	LoopbackPeer approvingPeer() throws IOException {
		return new LoopbackPeer(in -> {
			byte[] req = readFrame(in);
			seen.add(req);
			return reply("auth_cd", new String(req, 300, 4, StandardCharsets.US_ASCII), "status", "O", "appr_numb", "30001234",
					"cert_rep", "00003abc");
		});
	}

	/** A card approval as a caller sets it up; encType null leaves enc_type unset. */
	KSPayClient approval(int port, KSPay1000Message msg, String encType) {
		KSPayClient client = new KSPayClient("127.0.0.1", port, msg);
		if(null != encType) client.setReq("enc_type", encType);
		client.setReq("auth_cd", "1000");
		client.setReq("shop_id", "SHOP000001");
		client.setReq("order_numb", "ORDER-1");
		client.setReq("rqst_date_time", "20261217120000");
		client.setReq("trac_data", "4111111111111111=2812");
		client.setReq("appr_repu_mone_1", "1004");
		client.setPrintStream(new PrintStream(log, true), KSPayClient.ALL);
		return client;
	}

	@Test
	void cardApprovalGoesOutFixedWidthAndGetsItsReply() throws Exception {
		try(LoopbackPeer peer = approvingPeer()) {
			KSPay1000Message msg = new KSPay1000Message("1000");
			KSPayClient client = approval(peer.port(), msg, "0");
			client.send_msg();

			byte[] req = seen.get(0);
			assertEquals(580, req.length);
			assertEquals("0576", field(req, msg, "msg_len"));
			assertEquals("SHOP000001", field(req, msg, "shop_id"));
			assertEquals("1000", new String(req, 300, 4, StandardCharsets.US_ASCII));
			assertEquals("000001004", field(req, msg, "appr_repu_mone_1"));
			assertEquals("1000", client.getRpy("auth_cd"));
			assertEquals("O", client.getRpy("status"));
			assertEquals("30001234", client.getRpy("appr_numb"));
		}
	}

	@Test
	void cardCancelSendsItsBusinessPartAndReadsTheApprovalReplyLayout() throws Exception {
		try(LoopbackPeer peer = approvingPeer()) {
			KSPay1000Message msg = new KSPay1000Message("1010");
			KSPayClient client = new KSPayClient("127.0.0.1", peer.port(), msg);
			client.setReq("enc_type", "0");
			client.setReq("auth_cd", "1010");
			client.setReq("pg_deal_numb", "PG0000000001");
			client.setReq("canc_amt", "500");
			client.send_msg();

			byte[] req = seen.get(0);
			assertEquals(300 + 150, req.length);
			assertEquals("PG0000000001", field(req, msg, "pg_deal_numb"));
			assertEquals("000000500", field(req, msg, "canc_amt"));
			assertEquals("1010", client.getRpy("auth_cd"));
			assertEquals("30001234", client.getRpy("appr_numb"));
		}
	}

	static byte[] seed(int mode, byte[] in, int from) throws Exception {
		byte[] key = new byte[16];
		Arrays.fill(key, (byte)7);
		Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", new BouncyCastleProvider());
		cipher.init(mode, new SecretKeySpec(key, "SEED"), new IvParameterSpec(new byte[16]));
		return cipher.doFinal(in, from, in.length - from);
	}

	@Test
	void encryptedSendCarriesTheRequestUnderSeedAndOpensTheReply() throws Exception {
		Random saved = KSPayClient.SO_RND;
		KSPayClient.SO_RND = new Random() {
			@Override
			public void nextBytes(byte[] bytes) {
				Arrays.fill(bytes, (byte)7);
			}
		};
		try(LoopbackPeer peer = new LoopbackPeer(in -> {
			seen.add(readFrame(in));
			seen.add(seed(Cipher.DECRYPT_MODE, readFrame(in), 4));
			byte[] enc = seed(Cipher.ENCRYPT_MODE, reply("status", "O", "appr_numb", "30005678"), 4);
			byte[] rpy = Arrays.copyOf(String.format("%04d", enc.length).getBytes(StandardCharsets.US_ASCII), 4 + enc.length);
			System.arraycopy(enc, 0, rpy, 4, enc.length);
			return rpy;
		})) {
			KSPayClient client = approval(peer.port(), new KSPay1000Message("1000"), null);
			client.send_msg();

			assertEquals("01292", new String(seen.get(0), 0, 5, StandardCharsets.US_ASCII));
			assertEquals(5 + 128, seen.get(0).length);
			byte[] req = client.getReqMsgBytes();
			assertArrayEquals(Arrays.copyOfRange(req, 4, req.length), seen.get(1));
			assertEquals("O", client.getRpy("status"));
			assertEquals("30005678", client.getRpy("appr_numb"));
		} finally {
			KSPayClient.SO_RND = saved;
		}
	}

	@Test
	void unansweredSendIsResentOnceMarkedOnlyForQualifyingAuthCodes() throws Exception {
		try(LoopbackPeer peer = new LoopbackPeer(in -> {
			seen.add(readFrame(in));
			return null;
		})) {
			KSPay1000Message msg = new KSPay1000Message("1000");
			approval(peer.port(), msg, "0").send_msg();
			assertEquals(2, seen.size());
			assertEquals("0", field(seen.get(0), msg, "retr_tran_sele"));
			assertEquals("1", field(seen.get(1), msg, "retr_tran_sele"));

			seen.clear();
			KSPayClient other = approval(peer.port(), new KSPay1000Message("1000"), "0");
			other.setReq("auth_cd", "2000");
			other.send_msg();
			assertEquals(1, seen.size());
		}
	}

	@Test
	void messageBytesCanBeReadShownAndInjected() throws Exception {
		byte[] declined = reply("status", "X", "appr_numb", "E001");
		KSPayClient unsent = approval(1, new KSPay1000Message("1000"), "0");
		assertEquals(0, unsent.getReqMsgBytes().length);
		unsent.setRpyMsgBytes(declined, 0, declined.length);
		assertNull(unsent.getRpy("status"));

		try(LoopbackPeer peer = approvingPeer()) {
			KSPayClient client = approval(peer.port(), new KSPay1000Message("1000"), "0");
			client.setReqHex("cert_req", "3030303031ff");
			client.send_msg();

			assertArrayEquals(seen.get(0), client.getReqMsgBytes());
			assertEquals("3030303031ff", client.getReqHex("cert_req"));
			assertEquals(KSVanPayUtil.hex_encode("00003abc".getBytes(StandardCharsets.US_ASCII)), client.getRpyHex("cert_rep"));

			ByteArrayOutputStream shown = new ByteArrayOutputStream();
			client.showReq(new PrintStream(shown, true));
			assertTrue(shown.toString().contains("REQ:(s.shop_id)=(SHOP000001)"));
			assertFalse(shown.toString().contains("RPY:"));
			shown.reset();
			client.showRpy(new PrintStream(shown, true));
			assertTrue(shown.toString().contains("RPY:(r.status)=(O)"));
			assertFalse(shown.toString().contains("REQ:"));

			client.setRpyMsgBytes(declined, 0, declined.length);
			assertEquals("X", client.getRpy("status"));
			assertEquals("E001", client.getRpy("appr_numb"));
		}
	}

	@Test
	void replyInjectedAtAnOffsetKeepsItsBinaryLastField() throws Exception {
		byte[] declined = reply("status", "X", "appr_numb", "E001", "cert_rep", "\u0007\u0007\u0007");
		byte[] held = new byte[10 + declined.length];
		System.arraycopy(declined, 0, held, 10, declined.length);
		try(LoopbackPeer peer = approvingPeer()) {
			KSPayClient client = approval(peer.port(), new KSPay1000Message("1000"), "0");
			client.send_msg();

			client.setRpyMsgBytes(declined, 0, declined.length);
			assertEquals("070707", client.getRpyHex("cert_rep"));
			client.send_msg();
			client.setRpyMsgBytes(held, 10, held.length);
			assertEquals("X", client.getRpy("status"));
			assertEquals("070707", client.getRpyHex("cert_rep"));
		}
	}

	@Test
	void printStreamLevelDropsLinesBelowIt() throws Exception {
		try(LoopbackPeer peer = approvingPeer()) {
			KSPayClient client = approval(peer.port(), new KSPay1000Message("1000"), "0");
			client.setPrintStream(new PrintStream(log, true), KSPayClient.DEBUG);
			client.send_msg();

			assertTrue(log.toString().contains("REQ=("));
			assertFalse(log.toString().contains("send("));
		}
	}

	@Test
	void replyShorterThanItsLengthHeaderIsRefused() throws Exception {
		try(LoopbackPeer peer = new LoopbackPeer(in -> {
			readFrame(in);
			return "0100short".getBytes(StandardCharsets.US_ASCII);
		})) {
			KSPayClient client = approval(peer.port(), new KSPay1000Message("1000"), "0");
			IOException e = assertThrows(IOException.class,
					() -> client.communicate_msg("127.0.0.1", peer.port(), "0004ping".getBytes(StandardCharsets.US_ASCII), 4));
			assertTrue(e.getMessage().contains("invalid reply length (104/9)"));
		}
	}

	@Test
	void connectIsTriedTwiceThenFails() throws Exception {
		int closedPort;
		try(ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		KSPayClient client = approval(closedPort, new KSPay1000Message("1000"), "0");
		assertThrows(IOException.class,
				() -> client.communicate_msg("127.0.0.1", closedPort, "0004ping".getBytes(StandardCharsets.US_ASCII), 4));
		assertEquals(1, log.toString().split("1st exception retry", -1).length - 1);
	}
}
