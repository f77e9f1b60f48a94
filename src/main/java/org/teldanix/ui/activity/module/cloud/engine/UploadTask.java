/*
 * Uploads one local file with block-level deduplication, driven by run, which start calls on the
 * caller's thread. upload splits the file into 512 KiB blocks, hashes each with SHA-1, and hashes
 * the concatenated block hashes into a file hash. If uploadwithhash answers 404, upload asks the
 * server which blocks it already stores, streams only the rest, and commits the file from the
 * block list with uploadwithblocks. run then records the outcome in the shared Upload collections
 * and in the database. stop only sets a flag that upload checks between steps.
 */
package org.teldanix.ui.activity.module.cloud.engine;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;
import org.teldanix.application.CrashApplication;
import org.teldanix.bean.LocalFileItem;
import org.teldanix.db.UploadFileDBUtil;
import org.teldanix.ui.activity.GloableParameters;

public class UploadTask {
	public static enum TaskState {
		STOPPING, STOPPED, WAITING, STARTTED, READFILEINFO, PREPAREUPLOADDING,
		UPLOADDING, DONE, ERROR
	}

	public static interface UpdateCallBacK {
		public void update(UploadTask task);
	}

	/**
	 * Set by stop; upload polls it between steps and returns 0 once it is set.
	 */
	boolean stopping = false;
	/**
	 * Once computed it is kept, so later passes of the retry loop skip rereading the file.
	 */
	private byte[] filehash = null;
	private FileBlock[] fileblocks = null;
	private String httpmsg = null;
	private long hashsize = 0;
	/**
	 * Progress in bytes, raised by getNeedUploadBlocks and overwritten by the stream callback.
	 */
	long uploadsize = 0;
	File file;
	private UpdateCallBacK callback = null;
	private RandomAccessFile randomAccessFile = null;
	private String path;
	private String remotepath;
	private JalnorioYunApi api;
	private HttpClient httpclient;
	private TaskState state;
	private Lock taskLock;
	private LocalFileItem item;
	private UploadFileDBUtil db;

	public UploadTask(LocalFileItem item, String path, Context context) {
		this.db = UploadFileDBUtil.getIntence(context);
		this.path = path;
		this.item = item;
		String filePath;
		if(path.contains("#$%")){
			int endIndex = path.indexOf("#$%");
			filePath = path.substring(0, endIndex);
		}else{
			filePath = path;
		}
		this.file = new File(filePath);
		this.remotepath = item.diskPath;
		this.api = CrashApplication.util.getApi();
		this.state = TaskState.STOPPED;
		this.httpclient = CrashApplication.util.getClient();
		this.taskLock = new ReentrantLock();
	}

	private void closeFile() {
		try {
			if (randomAccessFile != null) {
				randomAccessFile.close();
				randomAccessFile = null;
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Callback exceptions are printed and swallowed, so a listener cannot abort the upload.
	 */
	final void setState(TaskState s) {
		state = s;
		if (callback != null) {
			try {
				callback.update(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns 1 when the server holds the file, -1 on an HTTP error or a missing file and 0 when
	 * stopped; any other exception sleeps 5 seconds and retries the loop.
	 */
	private int upload() {
		try {
			for (;;) {
				try {
					if (filehash == null) {
						if (randomAccessFile == null) {
							randomAccessFile = new RandomAccessFile(file, "r");
						}
						byte[] buffer = new byte[JalnorioYunApi.MAXBLOCKSIZE];
						int num = 0;
						// Ceiling division: a 1,200,000-byte file gives (1200000 + 524287) /
						// 524288 = 3 blocks, at offsets 0, 524288 and 1048576, the last holding
						// 151424 bytes.
						fileblocks = new FileBlock[(int) ((file.length()
								+ JalnorioYunApi.MAXBLOCKSIZE - 1) / JalnorioYunApi.MAXBLOCKSIZE)];
						MessageDigest md = MessageDigest.getInstance("SHA-1");
						hashsize = 0L;
						int blocknum = 0;
						while ((num = randomAccessFile.read(buffer)) != -1) {
							md.reset();
							md.update(buffer, 0, num);
							fileblocks[blocknum] = new FileBlock();
							fileblocks[blocknum].hash = md.digest();
							fileblocks[blocknum].offset = (long) blocknum
									* JalnorioYunApi.MAXBLOCKSIZE;
							fileblocks[blocknum].blocksize = num;
							fileblocks[blocknum].blocknum = blocknum;
							hashsize += num;
							blocknum++;
							setState(TaskState.READFILEINFO);
							// Returning here leaves filehash null, so the next run rehashes the
							// file from its start.
							if (stopping)
								return 0;
						}
						md.reset();
						for (FileBlock block : fileblocks) {
							md.update(block.hash);
						}
						// SHA-1 over the block hashes in order. For an empty file there are no
						// blocks, so this is the digest of no input.
						filehash = md.digest();
						closeFile();
					}

					if (stopping)
						return 0;
					HttpUriRequest quest = api.uploadwithhash(remotepath,
							filehash);
					HttpResponse resp = httpclient.execute(quest);
					int code = resp.getStatusLine().getStatusCode();
					resp.getEntity().consumeContent();
					// 200 means the server already holds this content, so the task finishes
					// without sending data. 404 falls through to the block upload, and any other
					// code fails the task.
					switch (code) {
					case 200:
						setState(TaskState.DONE);
						return 1;
					case 404:
						break;
					default:
						httpmsg = code + "";
						setState(UploadTask.TaskState.ERROR);
						resp.getEntity().consumeContent();
						return -1;
					}
					if (stopping)
						return 0;
					setState(TaskState.PREPAREUPLOADDING);
					// Queries every block that has no id and is not marked nohash. The reply lists
					// the blocks the server already stores.
					quest = api.queryblocks(getQueryBlockData());
					resp = httpclient.execute(quest);
					code = resp.getStatusLine().getStatusCode();
					if (code != 200) {
						httpmsg = code + ", queryblocks error";
						setState(TaskState.ERROR);
						resp.getEntity().consumeContent();
						return -1;
					}
					byte[] resstring = EntityUtils.toByteArray(resp.getEntity());
					FileBlock[] ubs = reedBlock(resstring);
					// Hashes are wrapped as map keys because a bare byte[] key would only match
					// the same array instance. A match is accepted only if the sizes also agree.
					HashMap<HashtableByteArray, FileBlock> qbs = new HashMap<>();
					for (FileBlock u : ubs) {
						qbs.put(new HashtableByteArray(u.hash), u);
					}
					for (FileBlock b : fileblocks) {
						FileBlock ub = qbs.get(new HashtableByteArray(b.hash));
						if (ub == null)
							continue;
						if (b.blocksize != ub.blocksize)
							continue;
						b.blockid = ub.blockid;
					}
					if (stopping)
						return 0;
					if (randomAccessFile == null) {
						randomAccessFile = new RandomAccessFile(file, "r");
					}
					FileBlock[] needupload = getNeedUploadBlocks();
					if (needupload.length > 0) {

						BlockUploadStream bs = new BlockUploadStream(
								needupload,
								randomAccessFile,
								new BlockUploadStream.BlockUploadStreamCallBack() {

									@Override
									public void update(BlockUploadStream b,
											long l) throws IOException {
										// Sets progress to file length minus the stream's total
										// length plus l. With a 1,200,000-byte file, a stream
										// length of 151,424 and l = 100,000, this gives 1,148,576.
										uploadsize = file.length()
												+ (long) l - b.length;
										setState(TaskState.UPLOADDING);
										// The thrown exception aborts the request and reaches the
										// catch below, so a stop during streaming ends with ERROR
										// and -1, not 0.
										if (stopping)
											throw new IOException(
													"upload cancel");
									}

								});
						quest = api.blockuploads(bs);
						try {
							resp = httpclient.execute(quest);
						} catch (IOException e) {
							closeFile();
							httpmsg = e.toString();
							setState(TaskState.ERROR);
							return -1;
						}
						closeFile();
						code = resp.getStatusLine().getStatusCode();
						if (code != 200) {
							httpmsg = "blockuploads error " + code;
							setState(TaskState.ERROR);
							resp.getEntity().consumeContent();
							return -1;
						}
						resstring = EntityUtils.toByteArray(resp.getEntity());
						ubs = reedBlock(resstring);
						// The reply is matched by position against needupload, and a block takes
						// the returned id only if its hash and size agree.
						for (int i = 0; i < ubs.length && i < needupload.length; i++) {

							if (!Arrays.equals(ubs[i].hash, needupload[i].hash))
								continue;
							if (ubs[i].blocksize != needupload[i].blocksize)
								continue;
							needupload[i].blockid = ubs[i].blockid;

						}
					}
					if (stopping)
						return 0;
					needupload = getNeedUploadBlocks();
					// Commits only when every block has an id. Otherwise the pass ends and the
					// loop starts again with the hash request.
					if (needupload.length == 0) {
						quest = api.uploadwithblocks(remotepath, file.length(),
								getUploadBlockData());
						resp = httpclient.execute(quest);
						code = resp.getStatusLine().getStatusCode();
						switch (code) {
						case 200:
							setState(TaskState.DONE);
							resp.getEntity().consumeContent();
							return 1;
						// 404 lists block ids the server could not use. Those blocks lose their id
						// and get nohash, so the next pass uploads them again without querying
						// them.
						case 404:
							resstring = EntityUtils.toByteArray(resp
									.getEntity());
							ubs = reedBlock(resstring);

							qbs = new HashMap<>();
							for (FileBlock u : ubs) {
								qbs.put(new HashtableByteArray(u.blockid), u);
							}
							for (FileBlock b : fileblocks) {
								FileBlock ub = qbs.get(new HashtableByteArray(
										b.blockid));
								if (ub != null) {
									b.blockid = null;
									b.nohash = true;
								}
							}
							continue;
						default:
							httpmsg = "" + code;
							setState(TaskState.ERROR);
							return -1;
						}
					}
				} catch (Exception e) {
					// Any other failure is retried after 5 seconds, with no retry limit, unless
					// the task is stopping or the file no longer exists.
					e.printStackTrace();
					if (stopping)
						return 0;
					if (!file.exists()) {
						httpmsg = e.toString();
						setState(TaskState.ERROR);
						return -1;
					}
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
		} finally {
			closeFile();
		}
	}

	public File getFile() {
		return file;
	}

	public long getHashSize() {
		return hashsize;
	}

	public String getHttpMsg() {
		return httpmsg;
	}

	/**
	 * Returns the blocks still lacking a server id, and adds the size of every block that has one
	 * to uploadsize, so each call raises the counter.
	 */
	FileBlock[] getNeedUploadBlocks() {
		ArrayList<FileBlock> ls = new ArrayList<>();
		for (FileBlock b : fileblocks) {
			if (b.blockid == null)
				ls.add(b);
			else
				uploadsize += b.blocksize;
		}
		return ls.toArray(new FileBlock[0]);
	}
	/**
	 * Body for queryblocks: the 20-byte hashes of blocks that have no id and are not marked
	 * nohash, concatenated in file order.
	 */
	byte[]  getQueryBlockData(){
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (FileBlock b : fileblocks) {
			if(b.blockid==null&&!b.nohash)
				try {
					out.write(b.hash);
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return out.toByteArray();
	}

	public TaskState getState() {
		return state;
	}

	/**
	 * Body for uploadwithblocks: each block's hash followed by its block id, in file order. It is
	 * only built once every block has an id.
	 */
	byte[] getUploadBlockData() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (FileBlock b : fileblocks) {
			try {
				out.write(b.hash);
				out.write(b.blockid);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return out.toByteArray();
	}

	public long getUploadSize() {
		return uploadsize;
	}

	/**
	 * Parses 40-byte records made of a 20-byte hash, a 16-byte block id and a big-endian 4-byte
	 * size. A trailing partial record is ignored, so 85 bytes yield 2 blocks.
	 */
	FileBlock[] reedBlock(byte[] data) {
		ArrayList<FileBlock> ls = new ArrayList<>();
		for (int i = 0; i + 40 <= data.length; i += 40) {
			FileBlock block = new FileBlock();
			block.hash = Arrays.copyOfRange(data, i, i + 20);
			block.blockid = Arrays.copyOfRange(data, i + 20, i + 36);
			block.blocksize = ByteBuffer.wrap(
					Arrays.copyOfRange(data, i + 36, i + 40)).getInt();
			ls.add(block);
		}
		return ls.toArray(new FileBlock[0]);
	}

	public void run() {
		// The lock keeps two run calls on the same task from uploading at once.
		taskLock.lock();
		int res = upload();
		// Result 0 only drops the key from stop and leaves it in uploading. Results 1 and -1 drop
		// it from both, and only 1 marks the item uploaded.
		if (res == 0)
			if (Upload.stop.contains(path)) {
				Upload.stop.remove(path);
			}
		if (res == 1) {
			if (Upload.uploading.containsKey(path)) {
				Upload.uploading.remove(path);
			}
			if (Upload.stop.contains(path)) {
				Upload.stop.remove(path);
			}
			this.item.upload = true;
		} else if (res == -1) {
			if (Upload.uploading.containsKey(path)) {
				Upload.uploading.remove(path);
			}
			if (Upload.stop.contains(path)) {
				Upload.stop.remove(path);
			}
		}
		// After every outcome, saves the uploaded flag and the file's modification time for the
		// current user and first site.
		db.updateFile(file.getAbsolutePath(), this.item.upload+"", GloableParameters.login.studentId, 
				GloableParameters.login.site[0].JGID, file.lastModified()+"", this.item.diskPath,"");
		// STOPPED is set last, replacing any DONE or ERROR state set inside upload.
		setState(TaskState.STOPPED);
		taskLock.unlock();
	}

	public void setCallBack(UpdateCallBacK c) {
		callback = c;
	}

	public void start() {
		// Runs only when the task is neither DONE nor stopping. The whole upload then runs
		// synchronously on the calling thread.
		if (this.state != TaskState.DONE && !this.stopping) {
			this.stopping = false;
			setState(TaskState.STARTTED);
			this.run();
		}
	}

	public void stop() {
		// Has no effect once DONE. Otherwise upload notices the flag at its next check.
		if (this.state != TaskState.DONE) {
			this.stopping = true;
			setState(TaskState.STOPPING);

		}
	}
}
