package com.teldera.teldera.userlogin;

import androidx.appcompat.app.AppCompatActivity;

// Started by the edit screens; nothing calls into it.
public class LoginActivity extends AppCompatActivity {
}
