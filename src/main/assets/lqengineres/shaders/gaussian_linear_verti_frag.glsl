#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoord;
uniform sampler2D u_texture;
uniform mat4 u_offsetMatrix1;
uniform mat4 u_weightMatrix1;
uniform int u_range;
// tap i sits at index i of the matrix, column by column
float entry(mat4 m, int i) { return m[i / 4][i - (i / 4) * 4]; }
void main() {
    vec4 sum = texture2D(u_texture, v_texCoord) * entry(u_weightMatrix1, 0);
    for (int i = 1; i < 16; i++) {
        if (i < u_range) {
            vec2 offset = vec2(0.0, 1.0) * entry(u_offsetMatrix1, i);
            sum += (texture2D(u_texture, v_texCoord + offset) + texture2D(u_texture, v_texCoord - offset)) * entry(u_weightMatrix1, i);
        }
    }
    gl_FragColor = sum;
}
