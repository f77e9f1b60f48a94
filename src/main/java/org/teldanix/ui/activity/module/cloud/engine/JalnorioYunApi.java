/*
 * Builds, without sending, the Apache HttpClient requests for a cloud-disk REST service rooted at
 * the base URL given to the constructor. Each method appends an endpoint path and URL-encoded
 * query values to that base and returns an HttpGet or HttpPost for the caller to execute. Most of
 * them attach the session token as a "token" header. The object keeps the login credentials and
 * the token as mutable state. settoken therefore has to be called before token-bearing requests
 * are built, and a request built earlier keeps the token value it was given.
 */
package org.teldanix.ui.activity.module.cloud.engine;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;

public class JalnorioYunApi {
	/**
	 * Block size of 524288 bytes that UploadTask uses to split a file for hashing and block
	 * upload.
	 */
	public static final int MAXBLOCKSIZE = 512 * 1024;
	private String APIURL;
	private String UID;
	private String Md5Passwd;
	private String SiteCode;
	/**
	 * Assigned only by settoken, so it stays null until settoken is called.
	 */
	private String Token;

	/**
	 * Percent-encodes with UTF-8, so spaces become '+'. If the charset were rejected, it prints
	 * the stack trace and returns the input unchanged.
	 */
	private String encode(String s) {
		String m = s;
		try {
			m = URLEncoder.encode(m, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return m;
	}

	/**
	 * Joins names with '/' into one query value, so {"a","b","c"} gives "a/b/c". The array must
	 * hold at least one element because ls[0] is read unconditionally. Callers encode the joined
	 * result as a whole.
	 */
	private String joinString(String[] ls) {
		String re = ls[0];
		for (int i = 1; i < ls.length; i++) {
			re += "/" + ls[i];
		}
		return re;
	}

	public JalnorioYunApi(String url, String sitecode, String uid, String pass) {
		APIURL = url;
		SiteCode = sitecode;
		UID = uid;
		Md5Passwd = pass;
	}

	/**
	 * Login request. The uid is URL-encoded, but the password hash is inserted as given, and no
	 * token header is set.
	 */
	public HttpUriRequest authorize() {
		HttpGet httpget = new HttpGet(APIURL
				+ String.format("/authorize?uid=%s&md5passwd=%s",
						this.encode(UID), Md5Passwd));
		// log only the path; the query carries the password hash
		Log.d("api", httpget.getURI().getPath());
		return httpget;
	}

	/**
	 * The POST body streams the block data with the length the stream reports, so that length must
	 * match the bytes it yields. No token header is set.
	 */
	public HttpUriRequest blockuploads(BlockUploadStream streamentity) {
		HttpPost httppost = new HttpPost(APIURL + "/blockuploads");
		httppost.setEntity(new InputStreamEntity(streamentity,
				streamentity.length));
		return httppost;
	}

	public HttpUriRequest chunked_upload_list() {
		HttpGet httpget = new HttpGet(APIURL + "/chunked_upload_list");
		httpget.setHeader("token", Token);
		return httpget;
	}

	public HttpUriRequest copy(String dirname, String[] basenames, String dst) {
		// dirname, the joined basenames and dst are each encoded separately before being placed in
		// the query.
		HttpPost httppost = new HttpPost(APIURL
				+ String.format("/fileops/copy?dirname=%s&basenames=%s&dst=%s",
						this.encode(dirname),
						this.encode(joinString(basenames)), this.encode(dst)));
		httppost.setHeader("token", Token);
		return httppost;
	}

	public HttpUriRequest create_folder(String dirname) {
		HttpPost httppost = new HttpPost(APIURL
				+ String.format("/fileops/create_folder?path=%s",
						this.encode(dirname)));
		httppost.setHeader("token", Token);
		return httppost;
	}

	public HttpUriRequest delete(String dirname, String[] basenames) {
		HttpPost httppost = new HttpPost(APIURL
				+ String.format("/fileops/delete?dirname=%s&basenames=%s",
						this.encode(dirname), this.encode(joinString(basenames))));
		httppost.setHeader("token", Token);
		return httppost;
	}

	public HttpUriRequest download(String path, long begin, long end) {
		HttpGet httpget = new HttpGet(APIURL
				+ String.format("/download?path=%s", this.encode(path)));
		httpget.setHeader("token", Token);
		// The method takes an exclusive end, while an HTTP Range end is inclusive, hence end - 1:
		// begin 0 and end 1024 request bytes=0-1023.
		httpget.addHeader("Range", "bytes=" + begin + "-" + (end - 1));
		return httpget;
	}

	public String getToken() {
		return Token;
	}

	public HttpUriRequest metadata(String path) {
		HttpGet httpget = new HttpGet(APIURL
				+ String.format("/metadata?path=%s", this.encode(path)));
		httpget.setHeader("token", Token);
		return httpget;
	}

	public HttpUriRequest metadata(String path, boolean include_deleted) {
		// %b renders the flag as "true" or "false".
		HttpGet httpget = new HttpGet(APIURL
				+ String.format("/metadata?path=%s&include_deleted=%b",
						this.encode(path), include_deleted));
		httpget.setHeader("token", Token);
		return httpget;
	}

	public HttpUriRequest move(String dirname, String[] basenames,
			String destpath) {
		HttpPost httppost = new HttpPost(APIURL
				+String.format("/fileops/move?dirname=%s&basenames=%s&dst=%s", this
						.encode(dirname), this.encode(joinString(basenames)),
						this.encode(destpath)));
		httppost.setHeader("token", Token);
		return httppost;
	}

	public HttpUriRequest purge(String dirname, String[] basenames) {
		HttpPost httppost = new HttpPost(APIURL
				+ String.format("/fileops/purge?dirname=%s&basenames=%s",
						this.encode(dirname), this.encode(joinString(basenames))));
		httppost.setHeader("token", Token);
		return httppost;
	}

	/**
	 * The body is the raw concatenation of block hashes built by the caller, and it is sent
	 * without a token header.
	 */
	public HttpUriRequest queryblocks(byte[] blocks) {
		HttpPost httppost = new HttpPost(APIURL + "/queryblocks");
		httppost.setEntity(new ByteArrayEntity(blocks));
		return httppost;
	}

	public HttpUriRequest rename(String src, String dst) {
		HttpPost httppost = new HttpPost(APIURL
				+ String.format("/fileops/rename?src=%s&dst=%s",
						this.encode(src), this.encode(dst)));
		httppost.setHeader("token", Token);
		return httppost;
	}

	public HttpUriRequest restore(String dirname, String[] basenames) {
		HttpPost httppost = new HttpPost(APIURL
				+ String.format("/fileops/restore?dirname=%s&basenames=%s",
						this.encode(dirname), this.encode(joinString(basenames))));
		httppost.setHeader("token", Token);
		return httppost;
	}

	public HttpUriRequest restorewithrev(String path, String rev) {
		// rev is placed in the query without encoding, so it must already be URL-safe.
		HttpPost httppost = new HttpPost(APIURL
				+ String.format("/fileops/restorewithrev?path=%s&rev=%s",
						this.encode(path), rev));
		httppost.setHeader("token", Token);
		return httppost;
	}

	public HttpUriRequest revisions(String path) {
		HttpGet httpget = new HttpGet(APIURL
				+ String.format("/revisions?path=%s", this.encode(path)));
		httpget.setHeader("token", Token);
		return httpget;
	}

	public void settoken(String token) {
		Token = token;
	}

	public HttpUriRequest shares_copy(String shareid, String dirname,
			String[] basenames, String destpath) {
		// shareid is inserted without encoding, while the path values are encoded.
		HttpPost httppost = new HttpPost(APIURL
				+ String.format("/shares/copy?shareid=%s&dirname=%s&basenames=%s&dst=%s",
								shareid, this.encode(dirname), this.encode(joinString(basenames)),
								this.encode(destpath)));
		httppost.setHeader("token", Token);
		return httppost;
	}

	public HttpUriRequest shares_create(String dirname, String[] basenames) {
		HttpPost httppost = new HttpPost(APIURL + String.format("/shares/create?dirname=%s&basenames=%s",
						this.encode(dirname), this
								.encode(joinString(basenames))));
		httppost.setHeader("token", Token);
		return httppost;
	}

	/**
	 * All share ids are joined with '/' into a single encoded query value.
	 */
	public HttpUriRequest shares_delete(String[] shareids) {
		HttpPost httppost = new HttpPost(APIURL
				+ String.format("/shares/delete?shareids=%s", this
						.encode(joinString(shareids))));
		httppost.setHeader("token", Token);
		return httppost;
	}

	public HttpUriRequest shares_info(String shareid) {
		HttpGet httpget = new HttpGet(APIURL
				+ String.format("/shares/info?shareid=%s", shareid));
		httpget.setHeader("token", Token);
		return httpget;
	}

	public HttpUriRequest shares_list() {
		HttpGet httpget = new HttpGet(APIURL + "/shares/list");
		httpget.setHeader("token", Token);
		return httpget;
	}

	public HttpUriRequest shares_metadata(String shareid, String path) {

		String url = APIURL
				+ String.format("/shares/metadata?shareid=%s&path=%s", shareid,
						this.encode(path));

		Log.e("tagg", url);
		HttpGet httpget = new HttpGet(url);
		httpget.setHeader("token", Token);
		return httpget;
	}

	/**
	 * Replaces the credentials that the next authorize call will send. The current token is left
	 * as it is.
	 */
	public void updateInfo(String uid, String pass) {
		UID = uid;
		Md5Passwd = pass;

	}

	/**
	 * The body is the caller's per-block hash and block-id list, and size is the total file length
	 * in bytes.
	 */
	public HttpUriRequest uploadwithblocks(String remotepath, long totalsize,
			byte[] blocks) {
		HttpPost httppost = new HttpPost(APIURL
				+ "/uploadwithblocks?path=" + this.encode(remotepath)
				+ "&size=" + totalsize);
		httppost.setEntity(new ByteArrayEntity(blocks));
		httppost.setHeader("token", Token);
		return httppost;
	}

	public HttpUriRequest uploadwithhash(String remotepath, byte[] filehash) {
		// The file hash is Base64-encoded on one line and then URL-encoded, since Base64 output
		// can contain '+', '/' and '='.
		HttpPost httppost = new HttpPost(APIURL
				+ String.format("/uploadwithhash?path=%s&hash=%s", this
						.encode(remotepath),
						this.encode(new String(Base64.encode(filehash,
								Base64.NO_WRAP)))));
		httppost.setHeader("token", Token);
		return httppost;

	}

	public HttpUriRequest userinfo() {
		HttpGet httpget = new HttpGet(APIURL + "/userinfo");
		httpget.setHeader("token", Token);
		return httpget;
	}

}
