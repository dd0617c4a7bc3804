package com.badlogic.gdx.sqlite.android;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.sql.b;

public class a implements b {
	private Context		a	= null;

	public a() {
		a = ((AndroidApplication)Gdx.app).getApplicationContext();
	}

	private class a_2 implements com.badlogic.gdx.sql.a {
		private Context		b	= null;
		private final String	c;

		private final int		d;

		private final String	e;

		private final String	f;

		private a_2(Context context, String host, int port, String user, String password) {
			this.b = context;
			this.c = host;
			this.d = port;
			this.e = user;
			this.f = password;
		}
	}

	@Override
	public com.badlogic.gdx.sql.a a(String host, int port, String user, String password) {
		return new a_2(a, host, port, user, password);
	}
}
