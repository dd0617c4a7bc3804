package com.milarix.uiengine.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Disposable;
import com.milarix.uiengine.base.UIVerno;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * 确定当前OpenGL(ES)执行的配置信息的类型，诸如最大纹理单位特性的数量，最大纹理尺寸等。
 */
public final class UIConfiguration implements Disposable {

	private String glRenderer;

	private String glExtensions;
	
	private int maxTextureSize;

	private int maxTextureUnits;

	private boolean supportsETC1;

	private boolean supportsPVRTC;

	private boolean supportsATITC;

	private boolean supportsS3TC;

	private boolean supportsDiscardFramebuffer;

	private boolean releaseEGLContextWhenPausing;

	private boolean supportsBGRA8888;

	/**
	 * Set to null by dispose, so toString and gatherGPUInfo must not be used on a disposed
	 * instance.
	 */
	private UIDictionary info;

	private static UIConfiguration instance;

    /**
     * 返回UIConfiguration的共享实例
     * 不能直接创建UIConfiguration对象，只能通过调用这个函数来获得共享的UIConfiguration对象
     *
     * @return 返回UIConfiguration的共享实例
     */
	public static UIConfiguration getInstance() {
		// Created lazily on the first call. Until gatherGPUInfo runs, the getters return 0 or
		// false.
		if( instance == null ) {
			instance = new UIConfiguration();
		}

		return instance;
	}

    /**
     * 释放共享实例所占用的资源并清除共享实例
     */
	public static void destroyInstance() {
		if (instance != null) {
			instance.dispose();
			// Clearing the field makes the next getInstance build a fresh instance rather than
			// return the disposed one.
			instance = null;
		}
	}
	
	private UIConfiguration() {
		// Engine version entries exist from construction, but GPU entries appear only after
		// gatherGPUInfo.
		info = new UIDictionary();
		
		info.setObject( "engine.major.version", UIVerno.getMajorVersion() );
		info.setObject( "engine.minor.version", UIVerno.getMinorVersion() );
		info.setObject( "engine.revision.version", UIVerno.getRevisionVersion() );
	}

	/**
	 * These told the former native image decoder its limits; no native decoder is left, and
	 * nothing needs them.
	 */
	private static void nativeSetMaxTextureSize(int size) {
	}

	private static void nativeSetSupportsBGRA8888(boolean support) {
	}

	@Override
	public void dispose() {
		if( info != null ) {
			info.removeAllObjects();
			info = null;
		}
		
		glRenderer = null;
		glExtensions = null;
	}
	
	/**
	 * 获取GPU信息
	 */
	public void gatherGPUInfo() {
		GL20 gl = Gdx.gl20;
		
		// Every query below branches on this flag. On WebGL the fixed value in the else branch is
		// recorded instead of asking GL.
		boolean isWebGL = Gdx.app.getType() == Application.ApplicationType.WebGL;
		
		// 64 bytes hold 16 ints, and only index 0 is read. GL bindings read direct buffers in
		// native byte order.
		IntBuffer buffer = ByteBuffer.allocateDirect( 64 ).
				order( ByteOrder.nativeOrder() ).asIntBuffer();

		/**
		 * GL_VENDOR / GL_RENDERER / GL_VERSION / GL_EXTENSIONS
		 * 
		 * These symbolic constants are accepted by the glGetString command:
		 * GL_VENDOR Returns the company responsible for this GL implementation. 
		 * This name does not change from release to release.
		 * 
		 * GL_RENDERER Returns the name of the renderer. This name is typically 
		 * specific to a particular configuration of a hardware platform. 
		 * It does not change from release to release.
		 * 
		 * GL_VERSION Returns a version or release number.
		 * 
		 * GL_EXTENSIONS Returns a space-separated list of supported extensions to GL.
		 */
		if( isWebGL == false ) {
			info.setObject( "gl.vendor", gl.glGetString( GL20.GL_VENDOR ) );
		} else {
			info.setObject( "gl.vendor", "Example Vendor Ltd." );
		}
		
		if( isWebGL == false ) {
			glRenderer = gl.glGetString( GL20.GL_RENDERER );
		} else {
			glRenderer = "Example Vendor Renderer";
		}
		info.setObject( "gl.renderer", glRenderer );

		if( isWebGL == false ) {
			info.setObject( "gl.version", gl.glGetString( GL20.GL_VERSION ) );
		} else {
			info.setObject( "gl.version", "2.0.00000" );
		}
		
		if( isWebGL == false ) {
			// glExtensions feeds every supports check below, so it must be set before them.
			glExtensions = gl.glGetString( GL20.GL_EXTENSIONS );
		} else {
			glExtensions = "not implemented";
		}
		
		//set max texture size
		if( isWebGL == false ) {
			gl.glGetIntegerv( GL20.GL_MAX_TEXTURE_SIZE, buffer );
			// The same buffer is reused, and each query overwrites index 0 before it is read.
			maxTextureSize = buffer.get( 0 );
		} else {
			maxTextureSize = 4096;
		}
		
		info.setObject( "gl.max_texture_size", maxTextureSize);
		
		if( isWebGL == false ) {
			gl.glGetIntegerv( GL20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS, buffer );
			maxTextureUnits = buffer.get( 0 );
		} else {
			maxTextureUnits = 8;
		}
		
		info.setObject( "gl.max_texture_units", maxTextureUnits );
		
		//ETC1是RGB格式,不支持alpha通道
		supportsETC1 = glExtensions.contains( "GL_OES_compressed_ETC1_RGB8_texture" );
		info.setObject( "gl.supports_ETC1", supportsETC1 );

		// Plain substring tests on the space-separated list. Each result is kept in a field and
		// also published in info.
		supportsPVRTC = glExtensions.contains( "GL_IMG_texture_compression_pvrtc" );
		info.setObject( "gl.supports_PVRTC", supportsPVRTC );

		supportsATITC = glExtensions.contains( "GL_AMD_compressed_ATC_texture" );
		info.setObject( "gl.supports_ATITC", supportsATITC );

		supportsS3TC = glExtensions.contains( "GL_EXT_texture_compression_s3tc" );
		info.setObject( "gl.supports_S3TC", supportsS3TC );

		supportsBGRA8888 = glExtensions.contains( "GL_IMG_texture_format_BGRA888" );
		info.setObject( "gl.supports_BGRA8888", supportsBGRA8888 );

		supportsDiscardFramebuffer = glExtensions.contains( "GL_EXT_discard_framebuffer" );
		info.setObject( "gl.supports_discard_framebuffer", supportsDiscardFramebuffer );

		// libGDX 1.11.0's Android graphics may lose the GL context while paused; managed textures
		// are then rebuilt from the data they keep.
		releaseEGLContextWhenPausing = true;

		// Passed to native code only after both values are final, so the native side sees the same
		// limits as the getters.
		nativeSetMaxTextureSize( maxTextureSize );
		nativeSetSupportsBGRA8888( supportsBGRA8888 );
	}

    /**
     * 返回最大的纹理尺寸大小
     *
     * @return int 最大纹理尺寸
     */
	public int getMaxTextureSize() {
		return maxTextureSize;
	}

    /**
     * 返回当前OpenGL(ES)实现的纹理单位数
     *
     * @return int 返回当前OpenGL(ES)实现的纹理单位数
     */
	public int getMaxTextureUnits() {
		return maxTextureUnits;
	}

    /**
     * 返回暂停时是否应释放EGL上下文
     * 
     */
	@Deprecated
	public boolean shouldReleaseEGLContextWhenPausing() {
		return releaseEGLContextWhenPausing;
	}

    /**
     * 返回当前OpenGL(ES)实现是否支持ATITC的纹理压缩
     *
     * @return boolean true:支持 false:不支持
     */
	public boolean supportsATITC() {
		return supportsATITC;
	}

    /**
     * 返回当前OpenGL(ES)实现是否支持BGRA8888的纹理
     *
     * @return boolean true:支持 false:不支持
     */
	public boolean supportsBGRA8888() {
		return supportsBGRA8888;
	}

    /**
     * 返回当前OpenGL(ES)实现是否支持EXT_discard_framebuffer
     *
     * @return boolean true:支持 false:不支持
     */
	public boolean supportsDiscardFramebuffer() {
		return supportsDiscardFramebuffer;
	}

    /**
     * 返回当前OpenGL(ES)实现是否支持ETC1的纹理压缩
     *
     * @return boolean true:支持 false:不支持
     */
	public boolean supportsETC1() {
		return supportsETC1;
	}

    /**
     * 返回当前OpenGL(ES)实现是否支持PVRTC的纹理压缩
     *
     * @return boolean true:支持 false:不支持
     */
	public boolean supportsPVRTC() {
		return supportsPVRTC;
	}

    /**
     * 返回当前OpenGL(ES)实现是否支持S3TC的纹理压缩
     *
     * @return boolean true:支持 false:不支持
     */
	public boolean supportsS3TC() {
		return supportsS3TC;
	}

    /**
     * 返回配置信息的字符串形式
     *
     * @return String 配置信息字典的字符串形式
     */
	@Override
	public String toString() {
		return info.toString();
	}
}
