/*
 * Sends one image file to an HTTP endpoint as a multipart/form-data POST and returns the reply
 * body as text. post opens the connection and sets the boundary header. addImageContent then
 * writes the single "img" part with the file bytes. post writes the closing delimiter and reads
 * the reply. A non-200 status or any exception in post yields the fixed failure JSON.
 */
package com.gardebex.app.io.net;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

public class UploadImage {
	String twoHyphens = "--";
	/**
	 * Must match the boundary sent in the Content-Type header in post; each part opens with "--"
	 * plus this value.
	 */
	String boundary = "****************fD4fH3gL0hK7aI6";
	String lineEnd = "\r\n";
	/** The API's failure reply, which post gives when the upload fails. */
	private static final String FAILURE = "{\"success\":\"false\"}";

	private void addImageContent(File file, DataOutputStream dos) {
		StringBuilder contentBody = new StringBuilder();
		// Part header: delimiter line, disposition naming the field "img" and the file's name,
		// content type, then a blank line before the raw bytes.
		contentBody.append(twoHyphens + boundary + lineEnd);
		contentBody.append("Content-Disposition: form-data; name=\"img\"; filename=\"" + file.getName() + "\""
			+ lineEnd);
		contentBody.append("Content-Type: image/pjpeg" + lineEnd);
		contentBody.append(lineEnd);

		try {
			dos.writeBytes(contentBody.toString());
			FileInputStream fis = new FileInputStream(file);
			byte[] buffer = new byte[2048];
			int lenth = -1;
			while (true) {
				lenth = fis.read(buffer, 0, 1024);
				// end of stream (e.g. empty file)
				if (lenth == -1) {
					break;
				}
				dos.write(buffer, 0, lenth);
				if (fis.available() <= 0) {
					break;
				}
			}
			// The CRLF after the bytes ends the part, so the next delimiter begins on its own
			// line.
			dos.writeBytes(lineEnd);
			fis.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String post(String actionUrl, Set<Map.Entry<Object, Object>> keyMap, File image) {
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		BufferedReader reader = null;
		try {
			URL url = new URL(actionUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(20 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.connect();

			dos = new DataOutputStream(conn.getOutputStream());
			addImageContent(image, dos);
			// The final delimiter is "--" + boundary + "--" + CRLF, which tells the server the
			// multipart body is complete.
			String end = twoHyphens + boundary + twoHyphens + lineEnd;
			dos.writeBytes(end);
			dos.flush();

			// Sends the request and waits for the status, so a 201 or 204 also returns FAILURE.
			int res = conn.getResponseCode();
			if (res != 200) {
				return FAILURE;
			} else {
				StringBuilder sb = new StringBuilder();
				reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				while (true) {
					String line = reader.readLine();
					if (null == line) {
						break;
					}
					// Each line is re-ended with CRLF, so a non-empty result always ends with
					// "\r\n".
					sb.append(line + lineEnd);
				}
				return sb.toString();
			}
		} catch (Exception e) {
			// no network or an unreadable picture: the callers take it as a failed reply
			return FAILURE;
		} finally {
			try {
				if (null != dos) {
					dos.close();
				}
				if (null != reader) {
					reader.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			if (null != conn) {
				conn.disconnect();
			}
		}
	}

	public static void main(String[] args) {
		try {
			String actionUrl="http://localhost:8080/iSports/api?opt=upload&hdr=Upload&_json={\"data\":[{\"fileName\":\"aaa.jpg\",\"type\":1}]}";
			File file = new File("d:\\js1.jpg");
			UploadImage uploader = new UploadImage();
			// The null keyMap is passed straight through to post.
			String res = uploader.post(actionUrl, null, file);
			System.out.println("" + res);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
