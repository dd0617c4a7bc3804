#extension GL_OES_EGL_image_external : require
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoord;
uniform samplerExternalOES u_texture;
uniform float u_outSideRadiuRatio;
uniform float u_inSideRadiuRatio;
uniform vec3 u_oricolor;
uniform float u_alpha;
uniform vec2 u_center;
uniform vec2 u_centerCatch;
uniform float u_invradius;
uniform float u_whratio;
void main() {
    vec4 c = v_color * texture2D(u_texture, v_texCoord);
    // how far from the centre, in radii, with the picture's height over width
    float d = distance(vec2(v_texCoord.x, v_texCoord.y * u_whratio), vec2(u_center.x, u_center.y * u_whratio)) * u_invradius;
    float ring = smoothstep(u_inSideRadiuRatio, u_outSideRadiuRatio, d);
    // the caught colour's distance to the original colour tints the vignette
    vec3 caught = texture2D(u_texture, u_centerCatch).rgb;
    vec3 tint = mix(u_oricolor, caught, 0.5);
    gl_FragColor = vec4(mix(c.rgb, tint, ring * u_alpha), c.a);
}
