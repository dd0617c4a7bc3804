package com.milarix.stubs.renderer;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Stand-in for the device's OpenGL ES 2.0 renderer (there is no GL here). It answers the calls
 * the engine and libGDX make: object ids, compile and link status, uniform and attribute
 * locations, framebuffer status, viewport, enabled caps, depth mask, strings. It draws nothing.
 * One object serves as both GL20 (libGDX) and GL10 (what GLSurfaceView hands the renderer).
 */
public final class StandInGL {
	private int nextId;
	private final HashMap<String, Integer> locations = new HashMap<String, Integer>();
	private final HashSet<Integer> enabledCaps = new HashSet<Integer>();
	private final int[] viewport = new int[4];
	private boolean depthMask = true;

	private StandInGL() {
	}

	/** A new stand-in, typed as GL20; it is a javax.microedition.khronos.opengles.GL10 too. */
	public static GL20 create() {
		final StandInGL gl = new StandInGL();
		return (GL20) Proxy.newProxyInstance(StandInGL.class.getClassLoader(),
				new Class<?>[] { GL20.class, javax.microedition.khronos.opengles.GL10.class },
				(proxy, method, args) -> gl.answer(method.getName(), args, method.getReturnType()));
	}

	private Object answer(String name, Object[] args, Class<?> returnType) {
		switch (name) {
		case "glGenTexture":
		case "glGenBuffer":
		case "glGenFramebuffer":
		case "glGenRenderbuffer":
		case "glCreateShader":
		case "glCreateProgram":
			return ++nextId;
		case "glGenTextures":
		case "glGenBuffers":
		case "glGenFramebuffers":
		case "glGenRenderbuffers": {
			IntBuffer ids = (IntBuffer) args[1];
			for (int i = 0; i < (Integer) args[0]; i++) {
				ids.put(ids.position() + i, ++nextId);
			}
			return null;
		}
		case "glGetShaderiv":
		case "glGetProgramiv": {
			int pname = (Integer) args[1];
			// Every shader compiles and every program links whatever the source, unlike real GL;
			// other parameters, such as active uniform counts, read 0.
			boolean ok = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS;
			((IntBuffer) args[2]).put(0, ok ? 1 : 0);
			return null;
		}
		case "glGetShaderInfoLog":
		case "glGetProgramInfoLog":
			return "";
		case "glGetUniformLocation":
		case "glGetAttribLocation": {
			String key = args[0] + "/" + args[1];
			Integer location = locations.get(key);
			if (location == null) {
				// Any name gets a location, counted across all programs, where real GL gives -1
				// for a name that is not active.
				location = locations.size();
				locations.put(key, location);
			}
			return location;
		}
		case "glCheckFramebufferStatus":
			// Every framebuffer reports complete, whatever its attachments.
			return GL20.GL_FRAMEBUFFER_COMPLETE;
		case "glViewport":
			for (int i = 0; i < 4; i++) {
				viewport[i] = (Integer) args[i];
			}
			return null;
		case "glEnable":
			enabledCaps.add((Integer) args[0]);
			return null;
		case "glDisable":
			enabledCaps.remove(args[0]);
			return null;
		case "glIsEnabled":
			return enabledCaps.contains(args[0]);
		case "glDepthMask":
			depthMask = (Boolean) args[0];
			return null;
		case "glGetBooleanv":
			if ((Integer) args[0] == GL20.GL_DEPTH_WRITEMASK) {
				((ByteBuffer) args[1]).put(0, (byte) (depthMask ? 1 : 0));
			}
			return null;
		case "glGetIntegerv":
			getIntegerv((Integer) args[0], (IntBuffer) args[1]);
			return null;
		case "glGetString":
			return getString((Integer) args[0]);
		default:
			return defaultValue(returnType);
		}
	}

	private void getIntegerv(int pname, IntBuffer params) {
		switch (pname) {
		case GL20.GL_VIEWPORT:
			for (int i = 0; i < 4; i++) {
				params.put(i, viewport[i]);
			}
			break;
		case GL20.GL_MAX_TEXTURE_SIZE:
			// Fixed limits replace the driver's own.
			params.put(0, 4096);
			break;
		case GL20.GL_MAX_TEXTURE_IMAGE_UNITS:
			params.put(0, 8);
			break;
		default:
			params.put(0, 0);
		}
	}

	private static String getString(int name) {
		switch (name) {
		case GL20.GL_VENDOR:
			return "stubs";
		case GL20.GL_RENDERER:
			return "GL20 stand-in (draws nothing)";
		case GL20.GL_VERSION:
			return "OpenGL ES 2.0";
		case GL20.GL_SHADING_LANGUAGE_VERSION:
			return "OpenGL ES GLSL ES 1.00";
		default:
			return "";
		}
	}

	private static Object defaultValue(Class<?> type) {
		if (type == boolean.class) return false;
		if (type == int.class) return 0;
		if (type == float.class) return 0f;
		if (type == long.class) return 0L;
		return null;
	}

}
