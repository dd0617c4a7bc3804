/*
 * Serves plugin assets from an Android AssetManager. Open assets come back as streams through
 * open, and whole byte arrays come through the read-only UIVirtualStream built in the constructor.
 * close only drops the reference, after which open returns null.
 */
package com.milarix.uiengine.extensions.microplugin.impl;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import com.badlogic.gdx.utils.StreamUtils;
import com.milarix.uiengine.extensions.microplugin.UIMpBundleAssetManager;
import com.milarix.uiengine.extensions.microplugin.UIMpBundleException;
import com.milarix.uiengine.utils.UIRuntimeException;
import com.milarix.uiengine.utils.UIVirtualStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class UIMpBundleAssetManagerApkImpl implements UIMpBundleAssetManager {
	private AssetManager assetManager;
	private final UIVirtualStream virtualStream;
	public UIMpBundleAssetManagerApkImpl(AssetManager assetManager) {
		this.assetManager = assetManager;
		virtualStream = new UIVirtualStream() {

			@Override
			public byte[] readBytes(String fileName) {
				InputStream input = null;
				AssetFileDescriptor assetFileDescriptor = null;
				int lenght = 0;
				byte[] buffer = null;
				try {
					input = UIMpBundleAssetManagerApkImpl.this.assetManager.open(fileName);
					// openFd supplies the stored length used to size the buffer. It throws for
					// compressed assets; the exception is printed, lenght stays 0, and the stream
					// already opened is still read, starting from a 4096-byte buffer.
					assetFileDescriptor = UIMpBundleAssetManagerApkImpl.this.assetManager.openFd(fileName);
					lenght = (int)assetFileDescriptor.getLength();
					assetFileDescriptor.close();
					assetFileDescriptor = null;
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if(assetFileDescriptor!=null){
						try {
							assetFileDescriptor.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				// If even open failed, input is null and readBytes returns null.
				if (input != null) {
					// Example: a 5000-byte asset of unknown length fills 4096 bytes. One probe
					// byte then doubles the buffer to 8192 with offset 4097, the remaining 903
					// bytes follow, and the array is trimmed to 5000.
					buffer = new byte[lenght==0?4096:lenght];
					int offset = 0;

					try {
						while (true) {
							int numBytesRead = input.read(buffer, offset, buffer.length - offset);
							if (numBytesRead == -1) {
								break;
							}

							offset += numBytesRead;
							if (offset == buffer.length) {
								// A full buffer may be exactly the end; reading one more byte
								// tells that apart from needing to grow, so an exact length causes
								// no copy.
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
					if (offset < buffer.length) {
						buffer = Arrays.copyOf(buffer, offset);
					}
				}

				return buffer;
			}

			@Override
			public int writeBytes(String fileName, byte[] data, int offset, int size, boolean append) {
				throw new UIRuntimeException("writeBytes() not supported by UIMPBundleAssetManagerApkImpl");
			}
		};
	}

	@Override
	public UIVirtualStream asVirtualStream() throws UIMpBundleException {
		return virtualStream;
	}

	@Override
	public void close() throws UIMpBundleException {
		if (assetManager != null) {
			// The package context's own AssetManager, which a reopened archive takes again: let go, not closed.
			assetManager = null;
		}
	}

	@Override
	public InputStream open(String location) throws UIMpBundleException {
		InputStream is = null;

		// After close this returns null; a missing asset throws with READ_ERROR.
		if (assetManager != null) {
			try {
				is = assetManager.open(location);
			} catch (IOException e) {
				throw new UIMpBundleException("", UIMpBundleException.READ_ERROR);
			}
		}

		return is;
	}
}
