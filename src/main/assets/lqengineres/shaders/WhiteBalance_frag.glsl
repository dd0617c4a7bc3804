#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoord;
uniform sampler2D u_texture;
uniform float u_temperature;
uniform float u_tint;
void main() {
    vec4 c = texture2D(u_texture, v_texCoord);
    vec3 warm = vec3(0.93, 0.54, 0.0);
    vec3 shifted = c.rgb + vec3(0.0, u_tint * 0.1, 0.0);
    vec3 toned = mix(shifted, shifted * warm * 2.0, u_temperature);
    gl_FragColor = vec4(clamp(toned, 0.0, 1.0), c.a);
}
