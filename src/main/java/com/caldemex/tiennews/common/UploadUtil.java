/*
 * Sends byte arrays plus text fields as a multipart/form-data POST and reports the outcome through
 * a Handler. toUploadFile wraps a single file into one-element lists for toUploadManyFile. That
 * method writes every text field, then the file parts, then the closing boundary, reads the
 * response and hands it to sendMessage. The instance holds no state; getInstance returns one
 * shared object.
 */
package com.caldemex.tiennews.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * multipart/form-data 上传文件到 .asmx 接口(在调用者的线程里执行)。
 * 返回的 &lt;string&gt;JSON&lt;/string&gt; 解析后交给 handler：
 * what=1，Bundle "result"=JSON；失败 what=0，Bundle "result"=错误信息。
 */
public class UploadUtil {

	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";
	private static UploadUtil uploadUtil;

	private UploadUtil() {
	}

	/**
	 * synchronized so that two threads making the first call at the same moment still get the same
	 * instance.
	 */
	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	/** 上传一个文件 */
	public void toUploadFile(byte[] data, String fileKey, String fileName, String RequestURL,
			Map<String, String> param, Handler handler) throws ParserConfigurationException, SAXException {
		ArrayList<byte[]> datas = new ArrayList<byte[]>();
		datas.add(data);
		ArrayList<String> fileNames = new ArrayList<String>();
		fileNames.add(fileName);
		toUploadManyFile(datas, fileKey, fileNames, RequestURL, param, handler);
	}

	/** 上传多个文件，datas 和 fileNames 按下标对应，都用 fileKey 作字段名 */
	public void toUploadManyFile(ArrayList<byte[]> datas, String fileKey, ArrayList<String> fileNames,
			String RequestURL, Map<String, String> param, Handler handler)
			throws ParserConfigurationException, SAXException {
		// A random UUID serves as the boundary so it is very unlikely to appear inside a field
		// value or the file bytes.
		String boundary = UUID.randomUUID().toString();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(RequestURL).openConnection();
			conn.setConnectTimeout(10000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			// The header carries the bare boundary; each part below starts with "--" plus the
			// boundary, and the body ends with "--", the boundary, "--".
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// 先写表单字段
			if (param != null) {
				for (Map.Entry<String, String> entry : param.entrySet()) {
					String part = PREFIX + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
							+ "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
							+ (entry.getValue() == null ? "" : entry.getValue()) + LINE_END;
					dos.write(part.getBytes("UTF-8"));
				}
			}
			// 再写文件
			for (int i = 0; i < datas.size(); i++) {
				String part = PREFIX + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\"" + fileNames.get(i) + "\"" + LINE_END
						+ "Content-Type: application/octet-stream" + LINE_END + LINE_END;
				dos.write(part.getBytes("UTF-8"));
				dos.write(datas.get(i));
				// The CRLF after the raw bytes ends the part, so the next boundary line starts on
				// a line of its own.
				dos.write(LINE_END.getBytes("UTF-8"));
			}
			dos.write((PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
			dos.flush();
			dos.close();

			int code = conn.getResponseCode();
			// Any status other than 200 is reported as what=0 with the numeric code, and no body
			// is read.
			if (code != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				sendMessage(handler, 0, "上传失败，错误码：" + code);
				return;
			}
			InputStream is = conn.getInputStream();
			// <string xmlns="...">JSON</string>
			String result = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(is).getDocumentElement().getTextContent();
			is.close();
			conn.disconnect();
			sendMessage(handler, 1, result);
		} catch (IOException e) {
			// Connection, write and read failures all get the same network message.
			sendMessage(handler, 0, "上传失败，请检查您的网络状况！");
		}
	}

	private void sendMessage(Handler handler, int what, String result) {
		// handler must not be null; the message is delivered on the handler's own thread, so a
		// main-thread handler can update the UI even when the upload runs on a background thread.
		Message msg = Message.obtain();
		msg.what = what;
		Bundle bundle = new Bundle();
		bundle.putString("result", result);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
