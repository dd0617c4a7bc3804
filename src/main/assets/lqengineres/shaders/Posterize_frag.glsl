#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoord;
uniform sampler2D u_texture;
uniform float u_colorLevels;
void main() {
    vec4 c = texture2D(u_texture, v_texCoord);
    gl_FragColor = floor(c * u_colorLevels + vec4(0.5)) / u_colorLevels;
}
