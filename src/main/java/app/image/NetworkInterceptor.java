package app.image;

import java.io.IOException;

import jb.a0_2;
import jb.y_2;

public interface NetworkInterceptor {
    a0_2 intercept(y_2 request) throws IOException;
}
