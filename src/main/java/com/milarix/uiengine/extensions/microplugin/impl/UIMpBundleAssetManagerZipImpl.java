/*
 * Serves plugin assets from the entries of a ZipFile that the owning archive opens and closes.
 * Entries come back as streams through open or as whole byte arrays through a read-only
 * UIVirtualStream. close does nothing, because the archive closes the zip itself. A missing entry
 * gives null from both paths.
 */
package com.milarix.uiengine.extensions.microplugin.impl;

import com.badlogic.gdx.utils.StreamUtils;
import com.milarix.uiengine.extensions.microplugin.UIMpBundleAssetManager;
import com.milarix.uiengine.extensions.microplugin.UIMpBundleException;
import com.milarix.uiengine.utils.UIRuntimeException;
import com.milarix.uiengine.utils.UIVirtualStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UIMpBundleAssetManagerZipImpl implements UIMpBundleAssetManager {
	private final ZipFile zipFile;
	private final UIVirtualStream virtualStream;
	public UIMpBundleAssetManagerZipImpl(ZipFile zipFile) {
		this.zipFile = zipFile;
		virtualStream = new UIVirtualStream() {

			@Override
			public byte[] readBytes(String fileName) {
				InputStream input = null;
				int lenght = 0;

				try {
					ZipEntry entry = UIMpBundleAssetManagerZipImpl.this.zipFile.getEntry(fileName);
					if (entry != null) {
						// The entry's recorded uncompressed size lets the buffer fit exactly; a
						// size of 0 starts at 4096 bytes and grows.
						lenght = (int)entry.getSize();
						input = UIMpBundleAssetManagerZipImpl.this.zipFile.getInputStream(entry);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}


				if (input != null) {
					byte[] buffer = new byte[lenght==0?4096:lenght];
					int offset = 0;

					try {
						while (true) {
							int numBytesRead = input.read(buffer, offset, buffer.length - offset);
							if (numBytesRead == -1) {
								break;
							}

							offset += numBytesRead;
							// The growth step matches the apk reader: a full buffer is probed with
							// one extra read and doubled only if more data follows. For example,
							// 4096 full bytes plus a probe byte give an 8192-byte buffer at offset
							// 4097.
							if (offset == buffer.length) {
								int b = input.read();
								if (b == -1) {
									break;
								}

								byte[] newShorts = new byte[buffer.length * 2];
								System.arraycopy(buffer, 0, newShorts, 0, offset);
								newShorts[offset++] = (byte)b;
								buffer = newShorts;
							}
						}
					} catch (IOException e) {
						throw new UIRuntimeException("Error reading file: " + this, e);
					} finally {
						StreamUtils.closeQuietly(input);
					}

					// When the recorded size was exact, no copy is made; otherwise the array is
					// trimmed to the bytes actually read.
					return offset == buffer.length ? buffer : Arrays.copyOf(buffer, offset);
				} else {
					return null;
				}
			}

			@Override
			public int writeBytes(String fileName, byte[] data, int offset, int size, boolean append) {
				throw new UIRuntimeException("writeBytes() not supported by UIMPBundleAssetManagerZipImpl");
			}
		};

	}

	@Override
	public UIVirtualStream asVirtualStream() throws UIMpBundleException {
		return virtualStream;
	}

	@Override
	public void close() throws UIMpBundleException {
	}

	@Override
	public InputStream open(String location) throws UIMpBundleException {
		InputStream is = null;

		try {
			// A missing entry yields null rather than an exception; an I/O failure is printed and
			// also yields null.
			ZipEntry entry = zipFile.getEntry(location);

			is = entry != null ? zipFile.getInputStream(entry) : null;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return is;
	}
}
