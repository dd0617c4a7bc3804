#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoord;
varying vec2 v_step;
uniform sampler2D u_texture;
vec3 at(float x, float y) { return texture2D(u_texture, v_texCoord + v_step * vec2(x, y)).rgb; }
uniform mat3 u_convolutionMatrix;
void main() {
    vec3 sum = at(-1.0, 1.0) * u_convolutionMatrix[0][0] + at(0.0, 1.0) * u_convolutionMatrix[0][1] + at(1.0, 1.0) * u_convolutionMatrix[0][2]
        + at(-1.0, 0.0) * u_convolutionMatrix[1][0] + at(0.0, 0.0) * u_convolutionMatrix[1][1] + at(1.0, 0.0) * u_convolutionMatrix[1][2]
        + at(-1.0, -1.0) * u_convolutionMatrix[2][0] + at(0.0, -1.0) * u_convolutionMatrix[2][1] + at(1.0, -1.0) * u_convolutionMatrix[2][2];
    gl_FragColor = vec4(clamp(abs(sum), 0.0, 1.0), texture2D(u_texture, v_texCoord).a);
}
