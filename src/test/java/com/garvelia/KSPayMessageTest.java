/*
 * Checks KSPay1000Message's field tables and request and reply building directly, with no socket.
 * It covers index lookups at both ends of each table, a reply too short to parse, the default laid
 * into timeout_sec, and how cert_req goes out after the fixed 580-byte request. Request fields are
 * read back by position with LoopbackPeer.field, which walks the common part and then the business
 * part.
 */
package com.garvelia;

import static com.garvelia.LoopbackPeer.field;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class KSPayMessageTest {
	@Test
	void fieldsAreReachedByIndexAtBothEndsOfTheirTables() {
		KSPay1000Message msg = new KSPay1000Message("1000");
		msg.setParamReq(false, 7, "SHOP000001");
		msg.setParamReq(true, 1, "1000");
		// Index 20 is one past filler at 19, the last name in the common request table, so this
		// value is dropped and reads back as null.
		msg.setParamReq(false, 20, "lost");

		assertEquals("SHOP000001", msg.getParam("s.shop_id"));
		assertEquals("1000", msg.getParamReq(true, 1));
		assertNull(msg.getParamReq(false, 20));
		assertEquals("msg_len", msg.getReqName(false, 1));
		assertEquals("filler", msg.getReqName(false, 19));
		// Indexes start at 1, and 0 or one past a table's end give null; the common request table
		// ends at 19, the 1000 request table at 22 and its reply table at 27.
		assertNull(msg.getReqName(false, 0));
		assertEquals("cert_req", msg.getReqName(true, 22));
		assertNull(msg.getReqName(true, 23));
		assertEquals("auth_cd", msg.getRpyName(true, 1));
		assertEquals("cert_rep", msg.getRpyName(true, 27));
		assertNull(msg.getRpyName(true, 28));
	}

	@Test
	void replyTooShortForItsCommonPartIsRefused() {
		KSPay1000Message msg = new KSPay1000Message("1000");
		// Cut to 120 bytes, the reply ends inside its common part, and setMsgRpy refuses it with
		// an IllegalArgumentException.
		byte[] cut = Arrays.copyOf(LoopbackPeer.reply("status", "O"), 120);
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> msg.setMsgRpy(cut, 0, cut.length));
		assertTrue(e.getMessage().startsWith("ERROR: too-short-comm-msg(i:8,"));
	}

	@Test
	void timeoutDefaultIsLaidInAtItsPlace() throws Exception {
		KSPay1000Message msg = new KSPay1000Message("1000");
		msg.setMsgReq();
		// The three-byte timeout_sec field gets "12" space-padded even though no caller set it.
		assertEquals("12 ", field(msg.MSG_REQ_BYTES, msg, "timeout_sec"));
	}

	@Test
	void certReqSetAsHexGoesOutByteForByte() throws Exception {
		KSPay1000Message msg = new KSPay1000Message("1000");
		new KSPayClient("127.0.0.1", 1, msg).setReqHex("cert_req", "3030303032a0ff");
		msg.setMsgReq();

		byte[] req = msg.MSG_REQ_BYTES;
		// The seven bytes decoded from the hex go raw after the 580 fixed bytes, so 0xa0 and 0xff
		// survive unchanged.
		assertEquals(580 + 7, req.length);
		assertArrayEquals(KSVanPayUtil.hex_decode("3030303032a0ff"), Arrays.copyOfRange(req, 580, req.length));
	}

	@Test
	void certReqTextLongerThanItsWidthGoesOutWhole() throws Exception {
		KSPay1000Message msg = new KSPay1000Message("1000");
		msg.setParamReq("cert_req", "00005ABCDE");
		msg.setMsgReq();

		byte[] req = msg.MSG_REQ_BYTES;
		// msg_len counts all bytes after itself: 580 + 10 - 4 = 586, so the whole ten-character
		// cert_req is sent, not cut to its table width.
		assertEquals("0586", field(req, msg, "msg_len"));
		assertEquals("00005ABCDE", new String(req, 580, req.length - 580, StandardCharsets.US_ASCII));
	}
}
