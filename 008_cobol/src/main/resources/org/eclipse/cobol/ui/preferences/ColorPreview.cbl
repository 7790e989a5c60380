      * Colour preview of the COBOL editor
       IDENTIFICATION DIVISION.
       PROGRAM-ID. PREVIEW.
       DATA DIVISION.
       WORKING-STORAGE SECTION.
       01 WS-NAME      PIC X(20) VALUE SPACES.
       01 WS-COUNT     PIC 9(4)  VALUE ZERO.
       01 WS-UNUSED    PIC X.
       PROCEDURE DIVISION.
       MAIN-LOGIC SECTION.
       START-PARA.
           MOVE "HELLO" TO WS-NAME       *> in-line comment
           ADD 1 TO WS-COUNT
           DISPLAY WS-NAME LINAGE-COUNTER
           PERFORM START-PARA
           STOP RUN.
