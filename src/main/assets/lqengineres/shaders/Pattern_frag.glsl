#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoord;
uniform sampler2D u_texture;
uniform vec2 u_patternCenter;
uniform vec3 u_patternColor;
uniform float u_patternStart;
uniform float u_patternEnd;
uniform float u_mix;
uniform float u_patternAlpha;
uniform float u_widthHeightRatio;
void main() {
    vec4 c = texture2D(u_texture, v_texCoord);
    // the sprite sets a width to height ratio and a mix; the filter sets an end distance instead
    float ratio = u_widthHeightRatio > 0.0 ? u_widthHeightRatio : 1.0;
    float len = length((v_texCoord - u_patternCenter) * vec2(ratio, 1.0));
    float ring = u_patternEnd > u_patternStart ? smoothstep(u_patternStart, u_patternEnd, len) : step(u_patternStart, len);
    float amount = u_mix > 0.0 ? u_mix : 1.0;
    float alpha = u_mix > 0.0 ? mix(c.a, u_patternAlpha, ring * u_mix) : c.a;
    gl_FragColor = vec4(mix(c.rgb, u_patternColor, ring * amount), alpha);
}
