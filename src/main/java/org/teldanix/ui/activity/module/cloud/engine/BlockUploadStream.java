/*
 * Exposes a list of file regions as one continuous InputStream, so an upload reads only those
 * regions of a RandomAccessFile, in array order. The constructor sums the block sizes into length
 * and seeks to the first block. Each read moves within the current block, and nextblock seeks to
 * the next block's offset once the current one is used up. It then reports the running byte count
 * to the optional callback.
 */
package org.teldanix.ui.activity.module.cloud.engine;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class BlockUploadStream extends InputStream {
	FileBlock[] blocks = null;
	RandomAccessFile fd = null;
	public long length = 0;
	int currentblocknum = 0;
	int currentblockoffset = 0;
	long readsize = 0;
	BlockUploadStreamCallBack callback = null;

	public interface BlockUploadStreamCallBack {
		public void update(BlockUploadStream s, long readsize) throws IOException;
	}

	BlockUploadStream(FileBlock[] blocks, RandomAccessFile fd,
			BlockUploadStreamCallBack callback) throws IOException {
		this.blocks = blocks;
		this.fd = fd;
		this.callback = callback;
		long length = 0;
		for (FileBlock b : blocks)
			length += b.blocksize;
		this.length = length;
		// blocks must hold at least one entry, since blocks[0] is indexed here before any read.
		fd.seek(this.blocks[currentblocknum].offset);
	}

	void nextblock() throws IOException {
		if (blocks[currentblocknum].blocksize == currentblockoffset) {
			currentblocknum++;
			currentblockoffset = 0;

			if (currentblocknum < blocks.length) {
				fd.seek(blocks[currentblocknum].offset);
			}
		}
		if (callback != null) {
			callback.update(this, readsize);
		}
	}

	@Override
	public int read() throws IOException {
		int readsetcount = -1;
		if (currentblocknum < blocks.length) {
			if (blocks[currentblocknum].blocksize - currentblockoffset > 0) {
				readsetcount = fd.read();
				readsize++;
				currentblockoffset++;
			}
			nextblock();// 当前块读完后跳到下一块的起始位置。
		}
		return readsetcount;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {

		if ((off < 0) || (len < 0) || (off + len > b.length)) {
			throw new IndexOutOfBoundsException();
		}
		// 创建读数长计数器。
		int readsetcount = len;
		// 对块遍历。
		while (readsetcount > 0 && currentblocknum < blocks.length) {
			// 找到读的长度。取上面剩余的读数长度和当前块里剩余的读数长度的较小的一个。
			int eh = Math.min(readsetcount, blocks[currentblocknum].blocksize
					- currentblockoffset);
			// Bytes land at b[off + bytes already copied]. For example, with len 100 and 30 left
			// in the block, the first pass fills b[off..off+29] and the next pass starts at
			// off+30.
			if (eh > 0) {
				// 直接从文件读入目标数组。
				int sf = fd.read(b, off + len - readsetcount, eh);
				readsetcount -= sf;
				readsize += sf;
				currentblockoffset += sf;
			}
			nextblock();// 当前块读完后跳到下一块的起始位置。
		}
		// Returns -1 only when no byte was copied in this call.
		return (len == readsetcount ? -1 : len - readsetcount);
	}
}
