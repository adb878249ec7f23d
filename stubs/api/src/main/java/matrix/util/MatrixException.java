// Stand-in for ENOVIA's Matrix API (matrix.util.MatrixException): see README.md.
package matrix.util;

public class MatrixException extends Exception {
  private static final long serialVersionUID = 1L;

  public MatrixException(String message) {
    super(message);
  }
}
