#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoord;
uniform sampler2D u_texture;
uniform float u_hueAdjust;
void main() {
    vec4 c = texture2D(u_texture, v_texCoord);
    // rotate the chroma in YIQ space by u_hueAdjust radians
    float y = dot(c.rgb, vec3(0.299, 0.587, 0.114));
    float i = dot(c.rgb, vec3(0.596, -0.274, -0.322));
    float q = dot(c.rgb, vec3(0.211, -0.523, 0.312));
    float s = sin(u_hueAdjust), k = cos(u_hueAdjust);
    vec3 yiq = vec3(y, i * k - q * s, i * s + q * k);
    gl_FragColor = vec4(yiq.x + 0.956 * yiq.y + 0.621 * yiq.z, yiq.x - 0.272 * yiq.y - 0.647 * yiq.z, yiq.x - 1.106 * yiq.y + 1.703 * yiq.z, c.a);
}
