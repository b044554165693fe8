/*
 * The library's short example: sends one card message as a merchant's server does, then prints
 * the request and the reply fields. Run from the project's root after `mvn package`:
 *   java -cp "target/classes:target/lib/*" example/KSPayExample.java HOST PORT MSG_ID name=value ...
 */

import com.garvelia.KSPay1000Message;
import com.garvelia.KSPayClient;
import com.garvelia.KSVanPayUtil;

public class KSPayExample {
	public static void main(String[] args) {
		KSPay1000Message msg = new KSPay1000Message(args[2]);
		KSPayClient client = new KSPayClient(args[0], Integer.parseInt(args[1]), msg);

		client.setReq("rqst_date_time", KSVanPayUtil.getCurrDate());
		for(int i = 3; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			client.setReq(args[i].substring(0, eq), args[i].substring(eq + 1));
		}

		client.setPrintStream(System.out, 0); // 0: every log line (KSPayClient.ALL)
		client.send_msg();
		client.showReq();
		client.showRpy();
	}
}
