{"result":[{"code":"1","point":"300","msg":"Thanks","msg_pop":"1"}]}
