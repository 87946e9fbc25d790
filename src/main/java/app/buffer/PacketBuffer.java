/*
 * Reads and writes big-endian integers, raw bytes and zero-terminated strings in one byte array,
 * sharing a single cursor for both reads and writes. The one-argument constructor starts the
 * cursor at offset 6, leaving room at the front. The two-argument constructor starts at 0 with the
 * write index at the array end. Writes check the remaining space first and return false without
 * touching the array when it is short. Every successful write also moves writeIndex to the cursor.
 */
package app.buffer;

/**
 * Associates serialized data with an array of bytes.
 */
public class PacketBuffer {
	private byte[] data;
	private int capacity;
	private int position;
	/**
	 * End of the most recently written value; reads never change it.
	 */
	private int writeIndex;
	public static boolean verbose;

	public int getWriteIndex() {
		return writeIndex;
	}

	public void setWriteIndex(int writeIndex) {
		this.writeIndex = writeIndex;
	}

	/**
	 * Parse position with 6 as base index
	 * 
	 * @param packetContent - raw data
	 */
	public PacketBuffer(byte[] packetContent) {
		data = packetContent;
		capacity = packetContent.length;
		reset();
	}

	public PacketBuffer(byte[] packetContent, boolean flag) {
		data = packetContent;
		// Cursor at 0 and write index at the end, so the whole array is treated as already filled
		// and ready to read.
		capacity = writeIndex = packetContent.length;
		position = 0;
	}

	public boolean setPosition(int position) {
		// Equal to capacity is allowed and leaves nothing to read or write.
		if (position <= capacity) {
			this.position = position;
			return true;
		}
		return false;
	}

	public int getCapacity() {
		return capacity;
	}

	public int getPosition() {
		return position;
	}

	public void reset() {
		// The first 6 bytes are skipped by both the cursor and the write index.
		position = 6;
		writeIndex = 6;
	}

	/**
	 * @return raw data
	 */
	public byte[] getData() {
		return data;
	}

	public boolean writeByte(byte value) {
		if ((capacity - position) >= 1) {
			data[position] = value;
			advance(1);
		} else {
			return false;
		}

		return true;
	}

	public boolean writeShort(short value) {
		if ((capacity - position) >= 2) {
			// High byte first, so 0x1234 stores 0x12 at position and 0x34 at position+1.
			data[position + 1] = (byte) (value & 0xFF);
			data[position] = (byte) ((value >>> 8) & 0xFF);
			advance(2);
		} else {
			return false;
		}

		return true;
	}

	public boolean writeInt(int value) {
		if ((capacity - position) >= 4) {
			data[position + 3] = (byte) (value & 0xFF);
			data[position + 2] = (byte) ((value >>> 8) & 0xFF);
			data[position + 1] = (byte) ((value >>> 16) & 0xFF);
			data[position] = (byte) ((value >>> 24) & 0xFF);
			advance(4);
		} else {
			return false;
		}
		return true;
	}

	public boolean writeLong(long value) {
		if ((capacity - position) >= 8) {
			data[position + 7] = (byte) (value & 0xFF);
			data[position + 6] = (byte) ((value >>> 8) & 0xFF);
			data[position + 5] = (byte) ((value >>> 16) & 0xFF);
			data[position + 4] = (byte) ((value >>> 24) & 0xFF);
			data[position + 3] = (byte) ((value >>> 32) & 0xFF);
			data[position + 2] = (byte) ((value >>> 40) & 0xFF);
			data[position + 1] = (byte) ((value >>> 48) & 0xFF);
			data[position] = (byte) ((value >>> 56) & 0xFF);
			advance(8);
		} else {
			return false;
		}
		return true;
	}

	public boolean writeString(String value) {
		int len = value.length();
		// For example, "ab" needs 3 free bytes.
		if ((capacity - position) >= (len + 1)) { // +1 for string terminator character
			writeBytes(value.getBytes(), len);
			writeByte((byte) 0);
		} else {
			return false;
		}
		return true;
	}

	public boolean writeBytes(byte[] bytes, int length) {
		if ((capacity - position) >= length) {
			System.arraycopy(bytes, 0, data, position, length);
			advance(length);
		} else {
			return false;
		}
		return true;
	}

	private void advance(int byteCount) {
		position += byteCount;
		writeIndex = position;
	}

	public byte[] readBytes(int byteCount) {
		// A zero or negative count returns null, as does running past capacity, so callers must
		// check the result.
		if (byteCount <= 0) return null;
		if (position + byteCount <= capacity) {
			byte[] result = new byte[byteCount];
			System.arraycopy(data, position, result, 0, byteCount);
			position += byteCount;
			return result;
		} else {
			return null;
		}
	}

	public byte readByte() {
		return readBytes(1)[0];
	}

	public short readShort() {
		short i = 0;
		byte[] bytes = readBytes(2);
		// bytes[0] is the high byte, and masking with 0xFF stops a negative byte from filling the
		// upper bits.
		i |= (bytes[0] & 0xFF);
		i <<= 8;
		i |= (bytes[1] & 0xFF);
		return i;
	}

	public int readInt() {
		int i = 0;
		byte[] bytes = readBytes(4);
		i |= (bytes[0] & 0xFF);
		i <<= 8;
		i |= (bytes[1] & 0xFF);
		i <<= 8;
		i |= (bytes[2] & 0xFF);
		i <<= 8;
		i |= (bytes[3] & 0xFF);
		return i;
	}

	public long readLong() {
		long i = 0;
		byte[] bytes = readBytes(8);
		i |= (bytes[0] & 0xFF);
		i <<= 8;
		i |= (bytes[1] & 0xFF);
		i <<= 8;
		i |= (bytes[2] & 0xFF);
		i <<= 8;
		i |= (bytes[3] & 0xFF);
		i <<= 8;
		i |= (bytes[4] & 0xFF);
		i <<= 8;
		i |= (bytes[5] & 0xFF);
		i <<= 8;
		i |= (bytes[6] & 0xFF);
		i <<= 8;
		i |= (bytes[7] & 0xFF);
		return i;
	}

	public String readString() {
		int index = position;
		// Scans forward to the next zero byte or to the array end.
		while (index < capacity && data[index] != 0) {
			index++;
		}
		// With a terminator right at the cursor, only that byte is consumed.
		if (index == position) {
			position += 1;
			return "";
		}
		String result = new String(readBytes(index - position));
		// Skips the terminator, so 'h','i',0 yields "hi" and moves the cursor 3 bytes.
		position += 1;
		return result;
	}
}
