/*
 * GATEWAY STAND-IN: a plain stand-in for the payment gateway server, not the gateway. The real
 * gateway is a billing service that cannot be had here; this program only lets the library run
 * end to end on 127.0.0.1, and like any billing stand-in it answers unpaid: every request is
 * declined (status "X").
 *
 * Run from the project's root after `mvn package`:
 *   java -cp target/classes stubs/GatewayStandIn.java PORT
 *
 * It reads the field layouts from the library's own tables. It holds no RSA private key for the
 * client's built-in public key, so an encrypted envelope is read whole and answered with a reply
 * of length 0 ("0000").
 */

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.garvelia.KSPay1000Message;
import com.garvelia.KSPayMessage;
import com.garvelia.KSVanPayUtil;

public class GatewayStandIn {
	/** Width of the common part (KSPayMessage.PG_COMM_SIZES), msg_len included. */
	static final int COMM_LEN = 300;
	/** Width of a cancel's (1010) business part. */
	static final int CANCEL_LEN = 150;

	static int dealSerial = 0;

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		try(ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			System.out.println("gateway stand-in (declines everything) on 127.0.0.1:" + port);
			while(true) {
				try(Socket s = server.accept()) {
					s.getOutputStream().write(answer(new DataInputStream(s.getInputStream())));
				} catch(IOException | RuntimeException e) {
					System.out.println("connection dropped: " + e);
				}
			}
		}
	}

	/** A frame as the client writes it: a 4-digit length, not counting itself, then that many bytes. */
	static byte[] readFrame(DataInputStream in) throws IOException {
		byte[] frame = new byte[4];
		in.readFully(frame);
		frame = Arrays.copyOf(frame, 4 + Integer.parseInt(new String(frame, "US-ASCII")));
		in.readFully(frame, 4, frame.length - 4);
		return frame;
	}

	static byte[] answer(DataInputStream in) throws IOException {
		byte[] frame = readFrame(in);

		// An envelope opens with "0129": "2" and the 128-byte RSA block; the ciphertext follows
		// as a second frame. A plain request is never shorter than its common part.
		if(frame.length < COMM_LEN) {
			byte[] body = readFrame(in);
			System.out.println("envelope: key frame " + frame.length + " bytes, ciphertext " + (body.length - 4)
				+ " bytes; no private key for it, answering 0000");
			return "0000".getBytes("US-ASCII");
		}

		boolean cancel = CANCEL_LEN == frame.length - COMM_LEN;
		KSPayMessage layout = new KSPay1000Message(cancel ? "1010" : "1000");
		Map<String, String> req = new HashMap<>();
		int pos = read(req, frame, 0, KSPayMessage.PG_COMM_NAMES, KSPayMessage.PG_COMM_SIZES);
		read(req, frame, pos, layout.PG_MREQ_NAMES, layout.PG_MREQ_SIZES);
		String amount = req.get(cancel ? "canc_amt" : "appr_repu_mone_1");
		System.out.println((cancel ? "cancel" : "approval") + ": order_numb=" + req.get("order_numb") + " auth_cd=" + req.get("auth_cd")
			+ " amount=" + amount + " retr_tran_sele=" + req.get("retr_tran_sele") + " -> declined");

		String now = KSVanPayUtil.getCurrDate();
		Map<String, String> rpy = new HashMap<>();
		rpy.put("auth_cd", req.get("auth_cd"));
		rpy.put("pg_deal_numb", String.format("SI%010d", ++dealSerial));
		rpy.put("status", "X");
		rpy.put("deal_star_date", now.substring(0, 8));
		rpy.put("deal_star_time", now.substring(8, 14));
		rpy.put("appr_numb", "E999");
		rpy.put("resp_mesg_1", "DECLINED STANDIN");
		rpy.put("appr_repu_mone_1", amount);

		// The common part goes back as received, then the 1000 reply layout, each field padded.
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < layout.PG_MRPY_NAMES.length; i++) {
			sb.append(KSVanPayUtil.fmt(rpy.get(layout.PG_MRPY_NAMES[i]), layout.PG_MRPY_SIZES[i], 'X'));
		}
		byte[] business = KSVanPayUtil.getBytes(sb.toString());
		byte[] out = Arrays.copyOf(frame, COMM_LEN + business.length);
		System.arraycopy(business, 0, out, COMM_LEN, business.length);
		System.arraycopy(KSVanPayUtil.fmt(out.length - 4, 4, '9').getBytes("US-ASCII"), 0, out, 0, 4);
		return out;
	}

	/** Reads the fields that fit from pos on into the map, trimmed; returns the position after them. */
	static int read(Map<String, String> into, byte[] frame, int pos, String[] names, int[] sizes) {
		for(int i = 0; i < names.length && pos + sizes[i] <= frame.length; pos += sizes[i], i++) {
			into.put(names[i], KSVanPayUtil.toString(frame, pos, sizes[i]).trim());
		}
		return pos;
	}
}
