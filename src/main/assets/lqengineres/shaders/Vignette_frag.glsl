#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoord;
uniform sampler2D u_texture;
uniform vec2 u_vignetteCenter;
uniform vec3 u_vignetteColor;
uniform float u_vignetteStart;
uniform float u_vignetteEnd;
void main() {
    vec4 c = texture2D(u_texture, v_texCoord);
    float d = distance(v_texCoord, u_vignetteCenter);
    float percent = smoothstep(u_vignetteStart, u_vignetteEnd, d);
    gl_FragColor = vec4(mix(c.rgb, u_vignetteColor, percent), c.a);
}
