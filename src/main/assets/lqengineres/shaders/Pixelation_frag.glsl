#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoord;
uniform sampler2D u_texture;
uniform float u_pixelation;
uniform float u_width;
uniform float u_height;
void main() {
    vec2 cell = vec2(u_pixelation / u_width, u_pixelation / u_height);
    gl_FragColor = texture2D(u_texture, cell * (floor(v_texCoord / cell) + 0.5));
}
