#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoord;
uniform sampler2D u_texture;
uniform float u_percentage;
void main() {
    // only the part left of the progress shows
    gl_FragColor = v_color * texture2D(u_texture, v_texCoord) * step(v_texCoord.x, u_percentage);
}
