#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoord;
uniform sampler2D u_texture;
uniform vec2 u_patternCenter0;
uniform vec2 u_patternCenter1;
uniform vec2 u_patternCenter2;
uniform vec2 u_patternCenter3;
uniform float u_patternR0;
uniform float u_patternR1;
uniform float u_patternR2;
uniform float u_patternR3;
uniform vec3 u_patternColor;
uniform float u_mix;
uniform float u_patternAlpha;
uniform float u_widthHeightRatio;
void main() {
    vec4 c = texture2D(u_texture, v_texCoord);
    vec2 ratio = vec2(u_widthHeightRatio, 1.0);
    float inside = step(length((v_texCoord - u_patternCenter0) * ratio), u_patternR0);
    inside = max(inside, step(length((v_texCoord - u_patternCenter1) * ratio), u_patternR1));
    inside = max(inside, step(length((v_texCoord - u_patternCenter2) * ratio), u_patternR2));
    inside = max(inside, step(length((v_texCoord - u_patternCenter3) * ratio), u_patternR3));
    gl_FragColor = vec4(mix(c.rgb, u_patternColor, inside * u_mix), mix(c.a, u_patternAlpha, inside));
}
