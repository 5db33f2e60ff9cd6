/*
 * Stand-in for the LED sign's controller, which is a device and is not rebuilt here. It listens on
 * 127.0.0.1, answers the app's RunnableUtil as the controller does, and prints what it decoded from
 * each request: the program (FillInfo fields, each screen's mode, speed, stay time and pixels) or a
 * settings frame. Run: java stubs/LedController.java [port]   (6433 by default)
 */
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public class LedController {

	private static final int PACKET = 768;
	private static final int HEADER = 86;

	/** The colour mode of the last MTDZ0 frame: 0 single, 1 two colours, 2 full colour. */
	private static int js = 0;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 6433;
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("LED controller stand-in on 127.0.0.1:" + server.getLocalPort());
		serveForever(server, System.out::println);
	}

	/** Answers one connection after another until the server socket closes. */
	public static void serveForever(ServerSocket server, Consumer<String> decoded) {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				socket.setSoTimeout(5000);
				decoded.accept(serve(socket));
			} catch (IOException e) {
				if (!server.isClosed()) {
					decoded.accept("error: " + e);
				}
			}
		}
	}

	/** Reads one request, answers it and returns what it decoded. */
	static String serve(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		byte[] tag = read(in, 5);
		if (!"MTDZ".equals(new String(tag, 0, 4, StandardCharsets.US_ASCII))) {
			throw new IOException("not an MTDZ frame");
		}
		char kind = (char) tag[4];
		String text;
		byte[] f;
		switch (kind) {
		case '7':
			return program(in, out);
		case '0':
			f = read(in, 15);
			js = f[14];
			text = String.format("panel: width=%d height=%d jx=%d oe=%d scan=%d js=%d",
					u16(f, 0) * 8, u16(f, 2), f[5], f[6], f[12], f[14]);
			break;
		case '1':
			text = "brightness=" + (read(in, 1)[0] & 0xff);
			break;
		case '2':
			f = read(in, 7);
			text = String.format("time=20%02d-%02d-%02d %02d:%02d:%02d week=%d",
					bcd(f[6]), bcd(f[4]), bcd(f[3]), bcd(f[2]), bcd(f[1]), bcd(f[0]), bcd(f[5]));
			break;
		case '3':
			f = read(in, 8);
			if (f[0] == 0) {
				read(in, 21);
				text = "schedule: cancelled";
			} else {
				text = String.format("schedule: start=%02d:%02d end=%02d:%02d",
						bcd(f[2]), bcd(f[3]), bcd(f[5]), bcd(f[6]));
			}
			break;
		case '9':
			f = read(in, 3);
			Charset gb = Charset.forName("GB2312");
			String name = new String(read(in, f[1] & 0xff), gb);
			String password = new String(read(in, f[2] & 0xff), gb);
			text = "wifi: name=" + name + " password=" + password;
			break;
		case 'A':
			text = "frame=" + (read(in, 1)[0] & 0xff);
			break;
		default:
			throw new IOException("unknown frame MTDZ" + kind);
		}
		out.write(new byte[] { 'M', 'T', 'D', 'Z', (byte) kind, 0 });
		out.flush();
		return text;
	}

	/** Asks for every packet of a program in turn, then decodes it. */
	private static String program(DataInputStream in, OutputStream out) throws IOException {
		byte[] head = read(in, 6);
		int total = u16(head, 0) | u16(head, 2) << 16;
		int packets = total / PACKET;
		byte[] data = new byte[total];
		for (int i = 0; i <= packets; i++) {
			out.write(new byte[] { 'M', 'T', 'D', 'Z', (byte) i, (byte) (i >> 8), 0, 0, 0 });
			out.flush();
			if (i == packets) {
				break;
			}
			byte[] packet = read(in, 14 + PACKET);
			if (u16(packet, 4) != i || u16(packet, 8) != PACKET) {
				throw new IOException("packet " + i + " came as " + u16(packet, 4));
			}
			System.arraycopy(packet, 14, data, i * PACKET, PACKET);
		}
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("program: %d bytes in %d packets, end bytes %d %d%n", total, packets,
				head[4], head[5]));
		int width = u16(data, 76), height = u16(data, 78), screens = u16(data, 80);
		int plane = width * height / 8;
		int mode = data[HEADER];
		int trailer = mode == 1 ? 3 : 0;
		boolean one = padded(HEADER + screens * (3 + plane) + trailer) == total;
		boolean two = padded(HEADER + screens * (3 + 2 * plane) + trailer) == total;
		int planes = one && two ? (js == 1 ? 2 : 1) : two ? 2 : 1;
		sb.append(String.format("part=%02X%02X x=%d y=%d width=%d height=%d screens=%d planes=%d%n",
				data[41], data[42], u16(data, 72), u16(data, 74), width, height, screens, planes));
		int at = HEADER;
		for (int s = 0; s < screens; s++) {
			sb.append(String.format("screen %d: mode=%d speed=%d stay=%d%n", s + 1, data[at],
					data[at + 1] & 0xff, data[at + 2] & 0xff));
			at += 3;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int bit = y * width + x;
					sb.append(planes == 1 ? (lit(data, at, bit) ? '#' : '.')
							: pixel(lit(data, at, bit), lit(data, at + plane, bit)));
				}
				sb.append('\n');
			}
			at += planes * plane;
		}
		if (trailer > 0) {
			sb.append(String.format("last screen width=%d (marker %d)%n", u16(data, at + 1), data[at]));
		}
		return sb.toString();
	}

	/** Two planes, red then green: R, G, or Y for both. */
	private static char pixel(boolean red, boolean green) {
		if (red) {
			return green ? 'Y' : 'R';
		}
		return green ? 'G' : '.';
	}

	/** A black pixel is sent as 1, so a 0 bit is a lit LED. Bits run from the high bit. */
	private static boolean lit(byte[] data, int offset, int bit) {
		return (data[offset + bit / 8] >> (7 - bit % 8) & 1) == 0;
	}

	private static int padded(int length) {
		return (length + PACKET - 1) / PACKET * PACKET;
	}

	private static int u16(byte[] b, int offset) {
		return (b[offset] & 0xff) | (b[offset + 1] & 0xff) << 8;
	}

	private static int bcd(byte b) {
		return (b >> 4 & 0xf) * 10 + (b & 0xf);
	}

	private static byte[] read(DataInputStream in, int length) throws IOException {
		byte[] b = new byte[length];
		in.readFully(b);
		return b;
	}
}
