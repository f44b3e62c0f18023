/*
 * Multipart entity that reports upload progress. writeTo wraps the output stream, so every write
 * passes the running byte total to the listener.
 */
package com.cyvero.xzg.common.utils.upload;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** 可监听上传进度的表单实体 */
public class CustomMultiPartEntity extends MultipartEntity {

	public interface ProgressListener {
		void transferred(long num);
	}

	private final ProgressListener listener;

	public CustomMultiPartEntity(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new FilterOutputStream(outstream) {
			// Declared inside the wrapper created by each writeTo call, so every write-out counts
			// again from zero.
			private long transferred;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Both write methods are overridden. Otherwise FilterOutputStream's array write
				// would pass the bytes through write(int) one at a time.
				out.write(b, off, len);
				transferred += len;
				listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				transferred++;
				listener.transferred(transferred);
			}
		});
	}
}
