package com.garvelia;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A peer on 127.0.0.1 for the tests: it takes one connection after another and answers each
 * through a handler, plus helpers that read and build messages byte for byte.
 */
final class LoopbackPeer implements AutoCloseable {
	interface Handler {
		/** Reads what the client sent; gives the bytes to answer, or null to close unanswered. */
		byte[] answer(DataInputStream in) throws Exception;
	}

	final ServerSocket server;

	LoopbackPeer(Handler handler) throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while(!server.isClosed()) {
				try(Socket s = server.accept()) {
					byte[] rpy = handler.answer(new DataInputStream(s.getInputStream()));
					if(null != rpy) s.getOutputStream().write(rpy);
				} catch(Exception e) {
					// the connection ends; the client sees no reply
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	int port() {
		return server.getLocalPort();
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	/** One frame as the client writes it: a 4-digit length, then that many bytes; both returned. */
	static byte[] readFrame(DataInputStream in) throws IOException {
		byte[] frame = new byte[4];
		in.readFully(frame);
		frame = Arrays.copyOf(frame, 4 + Integer.parseInt(new String(frame, StandardCharsets.US_ASCII)));
		in.readFully(frame, 4, frame.length - 4);
		return frame;
	}

	/** A reply in the common and 1000 reply layouts, each field space-padded; msg_len is set. */
	static byte[] reply(String... nameValues) {
		Map<String, String> values = new HashMap<>();
		for(int i = 0; i < nameValues.length; i += 2) values.put(nameValues[i], nameValues[i + 1]);
		KSPay1000Message layout = new KSPay1000Message("1000");
		StringBuilder sb = new StringBuilder();
		pad(sb, KSPayMessage.PG_COMM_NAMES, KSPayMessage.PG_COMM_SIZES, values);
		pad(sb, layout.M1000_RPY_NAMES, layout.M1000_RPY_SIZES, values);
		sb.replace(0, 4, String.format("%04d", sb.length() - 4));
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static void pad(StringBuilder sb, String[] names, int[] sizes, Map<String, String> values) {
		for(int i = 0; i < names.length; i++) {
			sb.append(String.format("%-" + sizes[i] + "s", values.getOrDefault(names[i], "")));
		}
	}

	/** The text of a request field at its place: the common part, then the message's business part. */
	static String field(byte[] req, KSPayMessage msg, String name) {
		String[][] names = { KSPayMessage.PG_COMM_NAMES, msg.PG_MREQ_NAMES };
		int[][] sizes = { KSPayMessage.PG_COMM_SIZES, msg.PG_MREQ_SIZES };
		int pos = 0;
		for(int p = 0; p < 2; p++) {
			for(int i = 0; i < names[p].length; pos += sizes[p][i], i++) {
				if(names[p][i].equals(name)) return new String(req, pos, sizes[p][i], StandardCharsets.ISO_8859_1);
			}
		}
		throw new IllegalArgumentException(name);
	}
}
