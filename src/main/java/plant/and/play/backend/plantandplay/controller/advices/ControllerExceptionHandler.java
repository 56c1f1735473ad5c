/*
 * Catches ConstraintViolationException from any controller and answers with HTTP 400, using the
 * exception text as the error message written straight to the servlet response.
 */
package plant.and.play.backend.plantandplay.controller.advices;

import java.io.IOException;

import javax.validation.ConstraintViolationException;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.context.request.ServletWebRequest;

@RestControllerAdvice
public class ControllerExceptionHandler {
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ExceptionHandler(ConstraintViolationException.class)
    void exceptionHandler(ConstraintViolationException e, ServletWebRequest webRequest) throws IOException {
        // sendError commits the response with status and message, which the servlet container then
        // renders; it can throw IOException, which is why the method declares it.
        webRequest.getResponse().sendError(HttpStatus.BAD_REQUEST.value(), e.getMessage());
    }
}
