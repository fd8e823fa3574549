// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.network;

import java.util.*;

// Bytes as they cross the wire. A VarInt or VarLong puts seven bits in a byte, low bits first, the
// high bit set on all bytes but the last.
public final class RegistryFriendlyByteBuf {
	private byte[] bytes = new byte[16];
	private int writerIndex;
	private int readerIndex;

	// As unsigned 32 bits, so a negative int takes five bytes.
	public void writeVarInt(int value) { writeVarLong(value & 0xFFFFFFFFL); }

	public void writeVarLong(long value) {
		for (; (value & ~0x7FL) != 0; value >>>= 7) writeByte((int) value & 0x7F | 0x80);
		writeByte((int) value);
	}

	/**
	 * Here there is no length cap; the game throws after five VarInt bytes.
	 */
	public int readVarInt() { return (int) readVarLong(); }

	public long readVarLong() {
		long value = 0;
		for (int shift = 0; ; shift += 7) {
			if (readerIndex == writerIndex) throw new IndexOutOfBoundsException("no more bytes to read");
			byte b = bytes[readerIndex++];
			value |= (long) (b & 0x7F) << shift;
			if (b >= 0) return value;
		}
	}

	private void writeByte(int b) {
		if (writerIndex == bytes.length) bytes = Arrays.copyOf(bytes, writerIndex * 2);
		bytes[writerIndex++] = (byte) b;
	}
}
