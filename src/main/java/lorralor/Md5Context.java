/*
 * Holds an MD5 working state of four chaining words, a 64-byte block buffer and a count; the copy
 * constructor copies each array element by element, giving an independent snapshot.
 */
package lorralor;

public final class Md5Context {

	public byte[] buffer = new byte[64];
	public long count  = 0L;
	public int[] state;

	public Md5Context() {
		state = new int[4];
		//initiate the state
		state[0] = 0x67452301;
		state[1] = 0xefcdab89;
		state[2] = 0x98badcfe;
		state[3] = 0x10325476;
	}

	public Md5Context(Md5Context lastState) {
		// Copying assumes lastState has at least 64 buffer bytes and four state words, or indexing
		// throws.
		this();
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = lastState.buffer[i];
		}

		for (int i = 0; i < state.length; i++) {
			state[i] = lastState.state[i];
		}

		count = lastState.count;
	}
}
