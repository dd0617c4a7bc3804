package com.milarix.uiengine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Test helper: while open, the renderer stand-in sits behind a recorder of what the engine draws
 * with: draw calls, frame buffers and vertex buffers bound, vertex data uploaded, and the uniforms
 * it sets that the sources of their program do not declare.
 */
public final class RecordingGL implements AutoCloseable {
	private final GL20 standIn = Gdx.gl20;
	private final HashMap<Integer, String> shaderSources = new HashMap<Integer, String>();
	private final HashMap<Integer, String> programSources = new HashMap<Integer, String>();
	public final List<String> missingUniforms = new ArrayList<String>();
	public final Set<Integer> arrayBuffersBound = new HashSet<Integer>();
	/** The floats of each vertex buffer upload, by its size in bytes. */
	public final HashMap<Integer, float[]> uploads = new HashMap<Integer, float[]>();
	public int draws;
	public int framebufferBinds;

	public RecordingGL() {
		GL20 recording = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class }, (proxy, method, args) -> {
			record(method.getName(), args);
			try {
				return method.invoke(standIn, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
		Gdx.gl = recording;
		Gdx.gl20 = recording;
	}

	private void record(String name, Object[] args) {
		switch (name) {
		case "glShaderSource":
			shaderSources.put((Integer) args[0], (String) args[1]);
			break;
		case "glAttachShader":
			programSources.merge((Integer) args[0], shaderSources.get(args[1]), String::concat);
			break;
		case "glGetUniformLocation": {
			String source = programSources.get(args[0]);
			if (source != null && !Pattern.compile("\\b" + args[1] + "\\b").matcher(source).find()) {
				missingUniforms.add((String) args[1]);
			}
			break;
		}
		case "glDrawArrays":
		case "glDrawElements":
			draws++;
			break;
		case "glBindFramebuffer":
			if ((Integer) args[1] != 0) {
				framebufferBinds++;
			}
			break;
		case "glBindBuffer":
			if ((Integer) args[0] == GL20.GL_ARRAY_BUFFER && (Integer) args[1] != 0) {
				arrayBuffersBound.add((Integer) args[1]);
			}
			break;
		case "glBufferData":
			if ((Integer) args[0] == GL20.GL_ARRAY_BUFFER && args[2] instanceof ByteBuffer) {
				ByteBuffer data = ((ByteBuffer) args[2]).duplicate().order(ByteOrder.nativeOrder());
				data.position(0);
				float[] floats = new float[(Integer) args[1] / 4];
				data.asFloatBuffer().get(floats);
				uploads.put((Integer) args[1], floats);
			}
			break;
		}
	}

	@Override
	public void close() {
		Gdx.gl = standIn;
		Gdx.gl20 = standIn;
	}
}
