uniform mat4 u_mvpMatrix;
uniform mat4 u_modelMatrix;
attribute vec4 a_position;
attribute vec4 a_color;
attribute vec2 a_texCoord;
varying vec4 v_color;
varying vec2 v_texCoord;

void main() {
    v_color = a_color;
    v_texCoord = a_texCoord;
    gl_Position = u_mvpMatrix * u_modelMatrix * a_position;
}
