#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoord;
varying vec2 v_step;
uniform sampler2D u_texture;
uniform sampler2D u_coverTexture;
uniform int u_enableCover;
uniform vec4 u_lineColor;
float channel(vec2 p) { return texture2D(u_texture, p).a; }
void main() {
    vec2 dx = vec2(v_step.x, 0.0);
    vec2 dy = vec2(0.0, v_step.y);
    float tl = channel(v_texCoord - dx + dy), t = channel(v_texCoord + dy), tr = channel(v_texCoord + dx + dy);
    float l = channel(v_texCoord - dx), r = channel(v_texCoord + dx);
    float bl = channel(v_texCoord - dx - dy), b = channel(v_texCoord - dy), br = channel(v_texCoord + dx - dy);
    float h = -tl - 2.0 * t - tr + bl + 2.0 * b + br;
    float v = -bl - 2.0 * l - tl + br + 2.0 * r + tr;
    float edge = clamp(length(vec2(h, v)), 0.0, 1.0);
    vec4 base = u_enableCover == 1 ? texture2D(u_coverTexture, v_texCoord) : vec4(0.0);
    gl_FragColor = mix(base, u_lineColor, edge);
}
